package app.ui.helper

import com.hjq.bar.style.LightBarStyle

/**
 * The default style of every TitleBar: the light style, dark text on white.
 */
class TitleBarStyle : LightBarStyle()
