/*
 * Checks the poster screen for a single character. posterOf goes through ShareAiActivity.start,
 * just as the app does, and builds the activity from the intent that start produced. One test
 * waits for the name and the QR image, compares the invite code with the server's, then saves the
 * poster. The other test opens the poster with an id this account never created and expects the
 * screen to close.
 */
package com.melnenix.liveai.mine

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.ui.activity.ShareAiActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The character poster: the character, a QR code of the share link, and saving it to the gallery. */
class ShareAiTest : AppTestBase() {

    private fun posterOf(id: String): ShareAiActivity {
        // start is given the application context, so the intent it launches is recorded on the
        // application's shadow, not on an activity's.
        ShareAiActivity.start(RuntimeEnvironment.getApplication(), id)
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(ShareAiActivity::class.java, intent).setup().get()
    }

    @Test
    fun posterShowsTheCharacterAndIsSaved() {
        signIn("13800001701")
        val id = createCharacter("星野")
        val poster = posterOf(id)
        waitUntil { poster.findViewById<TextView>(R.id.tv_name).text.toString() == "星野" }
        // The QR image is drawn only after the share link arrives, so the test waits for the
        // drawable.
        waitUntil { poster.findViewById<ImageView>(R.id.iv_code).drawable != null }
        // The invite code is read from the server with the same account, so both sides have to
        // agree.
        assertEquals("邀请码：${serverUser().inviteCode}", poster.findViewById<TextView>(R.id.tv_code).text.toString())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The permission is granted first, so the save goes ahead without asking for it.
        poster.findViewById<android.view.View>(R.id.stv_btn_save).performClick()
        // The test waits for any toast at all, then checks its text. A wrong message therefore
        // fails the test with a clear difference and does not just wait forever.
        waitUntil { lastToast() != null }
        assertEquals("已保存", lastToast())
    }

    @Test
    fun unknownCharacterClosesThePoster() {
        signIn("13800001702")
        val poster = posterOf("999999")
        // The screen finishes itself, and the name field stays empty.
        waitUntil { poster.isFinishing }
        assertTrue(poster.findViewById<TextView>(R.id.tv_name).text.isEmpty())
    }
}
