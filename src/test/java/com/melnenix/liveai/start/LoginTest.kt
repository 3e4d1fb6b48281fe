/*
 * Tests the sign-in screens against the test server: phone plus SMS code, e-mail plus code, and
 * one-click login, and the local checks before any request. phoneScreenWithCodeSent opens the
 * phone screen, waits for its image captcha, fills it in with the number, and asks for the SMS
 * code, which opens LoginCodeActivity. Tests then build the screen from the recorded intent, as
 * Robolectric does not launch it. A number made known with server.login reaches Home, a new number
 * goes to the invitation code screen, and a wrong code leaves the session empty. Used codes are
 * gone from the server, and unused ones stay there.
 */
package com.melnenix.liveai.start

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import app.ui.helper.ConfigStore
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.EnterInvitationCodeActivity
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.LoginCodeActivity
import com.melnenix.liveai.ui.activity.LoginEmailActivity
import com.melnenix.liveai.ui.activity.LoginOneKeyActivity
import com.melnenix.liveai.ui.activity.LoginPhoneActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Sign-in: phone and code, e-mail and code, one-click; the checks before a login and its answers. */
class LoginTest : StartTestBase() {

    /**
     * Clicks the view with the given id as a tap would.
     */
    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Opens the phone screen, types the number and the captcha it shows, and asks for the SMS code. */
    private fun phoneScreenWithCodeSent(phone: String): LoginPhoneActivity {
        // The screen requests a new captcha when it opens; remembering the old one lets settle
        // wait until the new one has arrived.
        val before = server.lastCaptcha()
        val screen = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        settle { server.lastCaptcha() != before }
        type(screen, R.id.etPhone, phone)
        type(screen, R.id.etImageCaptcha, server.lastCaptcha())
        // This button asks the server for the SMS code; on success LoginCodeActivity is started,
        // and that is the signal to stop waiting.
        click(screen, R.id.cvResetCountdown)
        settle { opened(LoginCodeActivity::class.java) != null }
        return screen
    }

    @Test
    fun phoneLoginWithTheSentCodeReachesHome() {
        val phone = "13800000811"
        // Makes the number known to the server; without it the flow goes to the invitation code
        // screen, as aNewNumberIsAskedForAnInvitationCodeInsteadOfHome shows.
        server.login(phone)
        phoneScreenWithCodeSent(phone)
        val code = server.smsCode(phone)
        assertEquals(6, code.length)

        val codeScreen = Robolectric.buildActivity(LoginCodeActivity::class.java, opened(LoginCodeActivity::class.java)).setup().get()
        (codeScreen.findViewById<FrameLayout>(R.id.codeLayout).getChildAt(1) as EditText).setText(code)
        settle { opened(HomeActivity::class.java) != null }

        assertTrue(SaveDataHelper.getToken().isNotEmpty())
        assertEquals(phone, SaveDataHelper.getPhone())
        assertTrue(codeScreen.isFinishing)
        // Null shows that the server used up the code with the login.
        assertNull(server.smsCode(phone))
    }

    @Test
    fun aWrongCodeStaysWithTheServersError() {
        val phone = "13800000812"
        val screen = phoneScreenWithCodeSent(phone)
        val sent = server.smsCode(phone)
        // Picks a code that differs from the one sent: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(screen, R.id.etCode, if (sent == "000000") "111111" else "000000")
        // Without the agreement box checked, the screen stops at the local agreement toast and
        // sends no request.
        screen.findViewById<CheckBox>(R.id.cbCheckbox).isChecked = true
        click(screen, R.id.btnCommit)
        settle { lastToast() == "验证码错误" }

        assertEquals("", SaveDataHelper.getToken())
        assertNull(opened(HomeActivity::class.java))
        assertFalse(screen.isFinishing)
        // A failed attempt leaves the sent code valid on the server.
        assertEquals(sent, server.smsCode(phone))
    }

    @Test
    fun thePhoneFormIsCheckedBeforeTheServerIsAsked() {
        val phone = "13800000813"
        val screen = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        type(screen, R.id.etPhone, phone)
        // Each step fixes one field and breaks the next: a captcha that is too short, then a
        // seven-digit phone, a four-digit code, and finally the unchecked agreement.
        type(screen, R.id.etImageCaptcha, "12")
        click(screen, R.id.cvResetCountdown)
        assertEquals(screen.getString(R.string.common_image_code_error_hint), lastToast())

        type(screen, R.id.etPhone, "1380000")
        type(screen, R.id.etCode, "123456")
        click(screen, R.id.btnCommit)
        assertEquals(screen.getString(R.string.common_phone_input_error), lastToast())

        type(screen, R.id.etPhone, phone)
        type(screen, R.id.etCode, "1234")
        click(screen, R.id.btnCommit)
        assertEquals(screen.getString(R.string.common_code_error_hint), lastToast())

        type(screen, R.id.etCode, "123456")
        click(screen, R.id.btnCommit)
        assertEquals("请先阅读并同意《用户协议》与《隐私政策》", lastToast())

        // No SMS was sent, so none of the refused steps reached the server.
        assertNull(server.smsCode(phone))
        assertEquals("", SaveDataHelper.getToken())
    }

    @Test
    fun aNewNumberIsAskedForAnInvitationCodeInsteadOfHome() {
        val phone = "13800000814"
        phoneScreenWithCodeSent(phone)
        val codeScreen = Robolectric.buildActivity(LoginCodeActivity::class.java, opened(LoginCodeActivity::class.java)).setup().get()
        (codeScreen.findViewById<FrameLayout>(R.id.codeLayout).getChildAt(1) as EditText).setText(server.smsCode(phone))
        settle { opened(EnterInvitationCodeActivity::class.java) != null }

        assertNull(opened(HomeActivity::class.java))
        assertEquals(phone, SaveDataHelper.getPhone())
    }

    @Test
    fun emailOnlyOneClickLeadsToEmailLoginWhichReachesHome() {
        val email = "ann@example.com"
        server.login(email)
        // ConfigStore.configMap is shared across tests, so the finally block removes the flag even
        // when an assertion fails.
        ConfigStore.configMap["is_email_login_only"] = "1"
        try {
            val oneKey = Robolectric.buildActivity(LoginOneKeyActivity::class.java).setup().get()
            // With e-mail-only login set, the one-click screen finishes at once and starts the
            // e-mail screen.
            assertTrue(oneKey.isFinishing)
            val screen = Robolectric.buildActivity(LoginEmailActivity::class.java, opened(LoginEmailActivity::class.java)).setup().get()
            type(screen, R.id.etEmail, email)
            click(screen, R.id.cvResetCountdown)
            // The code reaches the server only after the request completes, so this waits for it.
            settle { server.emailCode(email) != null }
            type(screen, R.id.etCode, server.emailCode(email))
            screen.findViewById<CheckBox>(R.id.cbCheckbox).isChecked = true
            click(screen, R.id.btnCommit)
            settle { opened(HomeActivity::class.java) != null }

            assertTrue(SaveDataHelper.getToken().isNotEmpty())
            assertTrue(screen.isFinishing)
            assertNull(server.emailCode(email))
        } finally {
            ConfigStore.configMap.remove("is_email_login_only")
        }
    }

    @Test
    fun oneClickLoginSignsInWithTheCarrierToken() {
        val screen = Robolectric.buildActivity(LoginOneKeyActivity::class.java).setup().get()
        // Either screen counts, since the test does not set up the account behind one-click login.
        settle { opened(HomeActivity::class.java) != null || opened(EnterInvitationCodeActivity::class.java) != null }

        assertTrue(SaveDataHelper.getToken().isNotEmpty())
        assertNotNull(SaveDataHelper.getUserInfo())
        assertTrue(SaveDataHelper.getPhone().isNotEmpty())
        assertTrue(screen.isFinishing)
    }
}
