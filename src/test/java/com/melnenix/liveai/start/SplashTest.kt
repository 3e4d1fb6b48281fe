/*
 * Tests SplashActivity, the launcher screen. It shows a privacy dialog unless a user is signed in,
 * and a signed-in user goes straight to Home with no dialog. After agreeing, a first run goes to
 * GuideActivity, whose finish button shows on a later page and leads to LoginOneKeyActivity, while
 * later runs go to that sign-in screen directly. Declining finishes the splash without saving
 * agreement. startSplash sets the "isFirst" preference before building the activity, and
 * privacyDialogButton waits until the dialog is showing before returning one of its buttons.
 */
package com.melnenix.liveai.start

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.GuideActivity
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.LoginOneKeyActivity
import com.melnenix.liveai.ui.activity.SplashActivity
import com.melnenix.liveai.util.SPUtils
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The launcher screen: the privacy dialog, the first-run guide and where later runs go. */
class SplashTest : StartTestBase() {

    private fun startSplash(firstRun: Boolean): SplashActivity {
        // Stores null for a first run and false otherwise; the splash reads this key when it
        // starts.
        SPUtils.getInstance(app).put("isFirst", if (firstRun) null else false)
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun privacyDialogButton(id: Int): View {
        // The dialog may show after a delay, so the main looper's clock is moved on until it does.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog().findViewById(id)
    }

    @Test
    fun firstRunAgreesToPrivacyAndGoesThroughTheGuideToSignIn() {
        val splash = startSplash(firstRun = true)
        privacyDialogButton(R.id.tv_ui_confirm).performClick()

        val guideIntent = opened(GuideActivity::class.java)
        assertNotNull(guideIntent)
        assertNull(opened(LoginOneKeyActivity::class.java))
        assertTrue(splash.isFinishing)
        assertTrue(SaveDataHelper.isAgreePrivacyPolicy())
        // Agreeing on the first run saves isFirst as false, so the next start counts as a later
        // run.
        assertFalse(SPUtils.getInstance(app).get("isFirst", true))

        val guide = Robolectric.buildActivity(GuideActivity::class.java, guideIntent).setup().get()
        val done = guide.findViewById<View>(R.id.btn_guide_complete)
        // The finish button is invisible on the first page and appears only on page 2.
        assertEquals(View.INVISIBLE, done.visibility)
        guide.findViewById<ViewPager2>(R.id.vp_guide_pager).currentItem = 2
        // The page change reaches the button through a callback, so settle runs the looper until
        // it shows.
        settle { done.visibility == View.VISIBLE }
        done.performClick()
        assertNotNull(opened(LoginOneKeyActivity::class.java))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun agreeingOnALaterRunGoesToSignIn() {
        val splash = startSplash(firstRun = false)
        privacyDialogButton(R.id.tv_ui_confirm).performClick()

        assertNotNull(opened(LoginOneKeyActivity::class.java))
        assertNull(opened(GuideActivity::class.java))
        assertTrue(splash.isFinishing)
        assertTrue(SaveDataHelper.isAgreePrivacyPolicy())
    }

    @Test
    fun decliningPrivacyClosesTheApp() {
        val splash = startSplash(firstRun = false)
        privacyDialogButton(R.id.tv_ui_cancel).performClick()
        // The splash finishes after a delay, so the wait is on finishing itself.
        settle { splash.isFinishing }

        assertFalse(SaveDataHelper.isAgreePrivacyPolicy())
        assertNull(opened(LoginOneKeyActivity::class.java))
    }

    @Test
    fun aSignedInUserSkipsTheDialogAndGoesHome() {
        signIn("13800000801")
        val splash = startSplash(firstRun = false)
        settle { opened(HomeActivity::class.java) != null }

        // Null means no dialog was created at all, since a signed-in user skips the privacy
        // dialog.
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(opened(LoginOneKeyActivity::class.java))
        assertTrue(splash.isFinishing)
    }
}
