package uiconfig

import android.app.Activity
import com.umeng.umverify.UMVerifyHelper

/**
 * Builds the [UiConfig] of the one-click login page.
 */
object UiConfigFactory {

    fun create(activity: Activity, helper: UMVerifyHelper?): UiConfig = UiConfig(activity, helper)
}
