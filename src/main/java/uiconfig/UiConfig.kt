package uiconfig

import android.app.Activity
import com.umeng.umverify.UMVerifyHelper

/**
 * Look of the one-click login page for the login screen. The page itself belongs to the
 * one-click login service, which is not part of this build, so this only tracks whether the
 * login screen is showing the page.
 */
class UiConfig(private val activity: Activity, private val helper: UMVerifyHelper?) {

    /** Whether the one-click page is up. */
    var isShowing: Boolean = false
        private set

    fun show() {
        isShowing = true
    }

    /** Back to the page's first state after a failed attempt. */
    fun reset() {
        isShowing = !activity.isFinishing
    }

    fun resume() {
        isShowing = !activity.isFinishing && helper != null
    }
}
