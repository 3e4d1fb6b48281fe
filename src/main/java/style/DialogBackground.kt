package style

import com.zhike.naitangai.R

/** Backgrounds of dialog content. */
object DialogBackground {
    /** A drawable resource. */
    val defaultBackground: Int = R.drawable.framework_dialog_background
}
