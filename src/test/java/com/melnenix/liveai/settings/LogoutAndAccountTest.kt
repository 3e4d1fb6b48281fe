/*
 * Runs the settings and account screens and checks session state directly: the token in MMKV, the
 * token param in EasyHttp's config and the activity started next. Logout and deletion both go
 * through a confirm dialog, found with ShadowDialog. Cancelling keeps the session; confirming ends
 * at the one-key login screen. answerCode asks the test server over plain HTTP with a token, so a
 * deleted account shows as a 401 whatever the app holds. The real-name test pauses and resumes the
 * settings screen to see its status change.
 */
package com.melnenix.liveai.settings

import android.view.View
import android.widget.EditText
import com.hjq.http.EasyConfig
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.AccountCancelActivity
import com.melnenix.liveai.ui.activity.AccountManagementActivity
import com.melnenix.liveai.ui.activity.AuthenticationActivity
import com.melnenix.liveai.ui.activity.LoginOneKeyActivity
import com.melnenix.liveai.ui.activity.SettingActivity
import com.tencent.mmkv.MMKV
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/**
 * Log out from Settings and delete the account from account management: both end at the login
 * screen. Real-name verification from Settings shows there once done.
 */
class LogoutAndAccountTest : AppTestBase() {

    @Test
    fun logOutConfirmedReturnsToLoginAndForgetsTheSession() {
        signIn("13800001401")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sb_setting_setting_exit).performClick()
        // The latest dialog is the logout confirmation.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains("是否确定退出登录"))
        dialog.findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitUntil { settings.isFinishing }

        assertEquals(LoginOneKeyActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        // The stored token is wiped to empty.
        assertEquals("", MMKV.defaultMMKV().getString("kv_token", ""))
        // The token is no longer sent as a global request param either.
        assertFalse(EasyConfig.getInstance().params.containsKey("token"))
        // The privacy agreement survives the wipe, so the login screen does not ask again.
        assertTrue(SaveDataHelper.isAgreePrivacyPolicy())
    }

    @Test
    fun logOutCancelledKeepsTheSession() {
        val token = signIn("13800001402")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sb_setting_setting_exit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_cancel).performClick()
        waitUntil { !ShadowDialog.getLatestDialog().isShowing }

        // Nothing was started and the screen stays open, so the session is untouched.
        assertNull(shadowOf(settings).nextStartedActivity)
        assertFalse(settings.isFinishing)
        assertEquals(token, MMKV.defaultMMKV().getString("kv_token", ""))
    }

    @Test
    fun accountDeletionRemovesTheAccountAndReturnsToLogin() {
        val token = signIn("13800001403")
        val management = Robolectric.buildActivity(AccountManagementActivity::class.java).setup().get()
        // The management screen shows the signed-in account's number.
        assertTrue(texts(management).contains("13800001403"))
        management.findViewById<View>(R.id.sb_account_cancellation).performClick()
        val next = shadowOf(management).nextStartedActivity
        assertEquals(AccountCancelActivity::class.java.name, next.component?.className)

        val cancel = Robolectric.buildActivity(AccountCancelActivity::class.java, next).setup().get()
        cancel.findViewById<View>(R.id.tv_btn_cancel_account).performClick()
        // The dialog alone sends nothing: the account still answers.
        assertEquals(200, answerCode(token))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitUntil { cancel.isFinishing }

        assertEquals(LoginOneKeyActivity::class.java.name, shadowOf(cancel).nextStartedActivity.component?.className)
        assertEquals("注销成功", toastText())
        // The old token now gets 401 from the server, so the account is gone there and not only in
        // the app.
        assertEquals(401, answerCode(token))
        assertEquals("", MMKV.defaultMMKV().getString("kv_token", ""))
    }

    @Test
    fun realNameVerifiedFromSettingsShowsThere() {
        signIn("13800001411")
        // The controller is kept so the screen can be paused and resumed later.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup()
        assertTrue(texts(settings.get()).contains("未认证"))
        settings.get().findViewById<View>(R.id.sb_setting_authentication).performClick()
        val auth = Robolectric.buildActivity(AuthenticationActivity::class.java, shadowOf(settings.get()).nextStartedActivity).setup().get()
        auth.findViewById<EditText>(R.id.edt_name).setText("张三")
        auth.findViewById<EditText>(R.id.edtNum).setText("11010119900101123X")
        auth.findViewById<View>(R.id.tvBtnSubmit).performClick()
        waitUntil { auth.isFinishing }
        // The status shows up only after a pause and resume, so the screen reads it again on
        // resume.
        settings.pause().resume()
        assertTrue(texts(settings.get()).contains("已认证"))
    }

    /** The code the server answers a user-info call made with [token]. */
    private fun answerCode(token: String): Int {
        // The test server is reached directly, outside the app's HTTP stack, with the token sent
        // as a form field.
        val c = URL("http://127.0.0.1:${server.port()}/user/info").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("token=$token".toByteArray()) }
        val body = c.inputStream.reader().readText()
        // The code field is pulled from the JSON with a regex. If the body has none, find returns
        // null and !! throws.
        return Regex("\"code\":(\\d+)").find(body)!!.groupValues[1].toInt()
    }

    /**
     * Joins the texts of the toast's own view; null when no toast has been shown.
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }
}
