/*
 * Tests the HomeActivity shell: switching tabs through the bottom navigation RecyclerView, teen
 * mode blocking one tab, and what happens when the server no longer accepts the session. openHome
 * asks LoginUtils to open Home, then builds HomeActivity from the intent that was started, so the
 * screen gets the extras it was launched with. tapTab waits for the tab's view holder to be laid
 * out before clicking it. Tab 2 starts AiCreateImageActivity and leaves the pager where it was,
 * while tabs 0, 1 and 4 move the pager to the same index.
 */
package com.melnenix.liveai.start

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.AiCreateImageActivity
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.LoginOneKeyActivity
import com.melnenix.liveai.ui.activity.TeenModeActivity
import com.melnenix.liveai.util.LoginUtils
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The Home shell: its tabs, and a session the server no longer knows. */
class HomeTest : StartTestBase() {

    private fun openHome(): HomeActivity {
        // openHomeFragment only records a start intent, and opened(...) picks it up for the build
        // on the next line.
        LoginUtils.openHomeFragment(app)
        return Robolectric.buildActivity(HomeActivity::class.java, opened(HomeActivity::class.java)).setup().get()
    }

    private fun tapTab(home: HomeActivity, position: Int) {
        val bar = home.findViewById<RecyclerView>(R.id.rvNavigation)
        // A view holder exists only after layout, which can be delayed, so settle moves the main
        // looper's clock until it does.
        settle { bar.findViewHolderForAdapterPosition(position) != null }
        bar.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun homeSwitchesTabs() {
        signIn("13800000821")
        val home = openHome()
        val pager = home.findViewById<ViewPager>(R.id.vpPager)
        assertEquals(0, pager.currentItem)

        tapTab(home, 1)
        assertEquals(1, pager.currentItem)
        tapTab(home, 4)
        assertEquals(4, pager.currentItem)
        tapTab(home, 2)
        assertNotNull(opened(AiCreateImageActivity::class.java))
        // Tab 2 opens its own screen, so the pager stays on page 4, the one chosen before.
        assertEquals(4, pager.currentItem)
        tapTab(home, 0)
        assertEquals(0, pager.currentItem)
    }

    @Test
    fun teenModeBlocksTheSquareTab() {
        signIn("13800000822")
        // Puts the account in the model that isUserModelType2 treats as teen mode before Home
        // opens.
        SaveDataHelper.setUserModel(2)
        val home = openHome()
        val pager = home.findViewById<ViewPager>(R.id.vpPager)

        tapTab(home, 1)
        // The blocked tap leaves the pager on page 0 and shows a dialog, without opening
        // TeenModeActivity.
        assertEquals(0, pager.currentItem)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(opened(TeenModeActivity::class.java))
    }

    @Test
    fun anExpiredTokenReturnsToLoginWithTheTokenCleared() {
        val token = signIn("13800000823")
        // signIn returns the session token, which the server now rejects for every Home request.
        server.expireToken(token)
        val home = openHome()
        settle { opened(LoginOneKeyActivity::class.java) != null }
        // Each of Home's requests gets the 401 and signs out on its own thread: let them all end.
        settleBackgroundWork()

        assertEquals("", SaveDataHelper.getToken())
        // Signing out clears the token but keeps the privacy agreement.
        assertTrue(SaveDataHelper.isAgreePrivacyPolicy())
        assertTrue(home.isFinishing)
    }
}
