/*
 * Opens character profiles the way the app does, through RoleDetailsActivity's start method and
 * the intent it fires, and checks what the server's answer fills in. One test reads a known
 * character's details, plays and stops its opening remark, follows it and starts its chat. The
 * other opens an id the server does not know and expects the server's message as a toast, the hint
 * view and a pager with no pages.
 */
package com.melnenix.liveai.profile

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import audio.AudioPlayerManager
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer

/** The character profile: its details from the server, follow, and the way into its chat. */
class RoleDetailsTest : ProfileTestBase() {

    @Test
    fun showsTheCharacterFollowsItAndOpensItsChat() {
        signIn("13800001201")
        val screen = open(RoleDetailsActivity::class.java) { RoleDetailsActivity.start(app, "1003") }
        // The name and the intro line both come from the server's answer, so the test waits for
        // both.
        waitUntil { text(screen, R.id.tvName) == "陈默" && texts(screen).any { it.startsWith("角色简介：") } }
        val shown = texts(screen)
        assertEquals("官方", text(screen, R.id.tvAuthorName))
        assertTrue(shown.contains("角色简介：沉默寡言的侦探，观察入微，说话简短。"))
        assertTrue(shown.any { it.contains("有案子？说吧。") })
        // the opening remark's chip speaks it; a second tap stops it
        val remark = screen.findViewById<View>(R.id.llBtnAudio)
        assertEquals(View.VISIBLE, remark.visibility)
        // A 60 second clip keeps playback running until the second tap.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        remark.performClick()
        waitUntil { AudioPlayerManager.instance.isPlaying }
        remark.performClick()
        // 600 ms of looper time lets the stop take effect before the check.
        advance(600)
        assertFalse(AudioPlayerManager.instance.isPlaying)

        screen.findViewById<View>(R.id.sflBtnFollow).performClick()
        waitUntil { character("1003").getIsFollow() == 1 }
        // The fill changes only after the follow request answers, so it is polled rather than read
        // once.
        waitUntil { followColor(screen) == ContextCompat.getColor(app, R.color.cr_d1d5db) }

        screen.findViewById<View>(R.id.sllBtnToChat).performClick()
        val chat = started(screen)!!
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("1003", chat.getStringExtra("id"))
        assertEquals("陈默", chat.getStringExtra("nickname"))
    }

    @Test
    fun anUnknownCharacterShowsTheServersMessageAndNoTabs() {
        signIn("13800001202")
        val screen = open(RoleDetailsActivity::class.java) { RoleDetailsActivity.start(app, "999999") }
        waitUntil { lastToast() == "角色不存在" }
        advance(500)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.hlHint).visibility)
        // No pages are built for a character the server does not know.
        assertEquals(0, screen.findViewById<ViewPager>(R.id.vpPager).adapter!!.count)
    }

    /**
     * Null when the background is not a GradientDrawable, so the wait above keeps polling instead
     * of failing.
     */
    private fun followColor(screen: RoleDetailsActivity): Int? =
        (screen.findViewById<View>(R.id.sflBtnFollow).background as? GradientDrawable)?.color?.defaultColor
}
