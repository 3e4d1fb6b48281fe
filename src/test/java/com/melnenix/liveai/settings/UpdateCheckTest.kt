/*
 * Tests AboutActivity's update check against the shared test server, whose newest version is set
 * per test as a version code, a name and a forced flag. The installed version is 1, so a code of 1
 * means nothing newer, while 2 or 3 means an update. With no update the check gives only a toast.
 * A newer version marks the page as soon as it opens, and the check opens a dialog whose update
 * button starts an ACTION_VIEW intent to a download address on the local server. A forced update
 * hides the close button and keeps the dialog through a back press and an update tap.
 */
package com.melnenix.liveai.settings

import android.content.Intent
import android.view.View
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.ui.activity.AboutActivity
import com.zhike.naitangai.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** About: the version shown, and the update check against the server's newest version (installed: 1). */
class UpdateCheckTest : AppTestBase() {

    /** The server is shared by every test class: leave it offering no newer version. */
    @After
    fun noNewerVersion() = server.setNewVersion(1, "v1", false)

    @Test
    fun sameVersionOnTheServerIsNoUpdate() {
        // Set here as well as in the @After hook, so this test does not depend on the order tests
        // run in.
        server.setNewVersion(1, "v1", false)
        signIn("13800001406")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(texts(about).contains("v1.0.0"))
        about.findViewById<View>(R.id.sb_check_update).performClick()
        waitUntil { toastText() == "当前已是最新版本" }

        // Null means no dialog was shown at all during this test, not just a closed one.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, about.findViewById<View>(R.id.tv_new_version).visibility)
    }

    @Test
    fun newerVersionIsMarkedAndOffersTheDownload() {
        server.setNewVersion(2, "2.0 新版本", false)
        signIn("13800001407")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The page checks on its own when opened: the marker appears before the button is tapped.
        waitUntil { about.findViewById<View>(R.id.tv_new_version).visibility == View.VISIBLE }
        about.findViewById<View>(R.id.sb_check_update).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the version name sent by the server, next to both buttons.
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("2.0 新版本", "立即更新", "以后再说")))

        dialog.findViewById<View>(R.id.stv_btn_update_now).performClick()
        val download = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        // The download address points at the local test server's port.
        assertTrue(download.dataString!!.startsWith("http://127.0.0.1:${server.port()}/"))
        // A non-forced dialog closes once the download starts.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forcedUpdateCannotBeClosed() {
        server.setNewVersion(3, "必须更新", true)
        signIn("13800001408")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.sb_check_update).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.stv_btn_update_close).visibility)

        // Neither the back press nor the update tap may close a forced dialog, as the last
        // assertion checks.
        dialog.onBackPressed()
        dialog.findViewById<View>(R.id.stv_btn_update_now).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).nextStartedActivity.action)
        assertTrue(dialog.isShowing)
    }

    private fun toastText() = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }
}
