package widgethelper

import android.view.HapticFeedbackConstants
import manager.ActivityStack

/** Touch feedback for menu picks. */
object FeedbackHelper {

    /** A short haptic tick on the top activity's window when a menu item is chosen. */
    fun onMenuItemSelected() {
        ActivityStack.getInstance().topActivity?.window?.decorView
            ?.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }
}
