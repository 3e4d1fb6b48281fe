/*
 * Tests the actions on a single bubble: playing a reply as speech, the continue button, and the
 * long-press menu's regenerate, rewrite, backtrack, add-to-memory, copy and share items. talked
 * sends a line and waits until the reply bubble shows and the rows carry server ids. Regenerate
 * and rewrite are reached after playLatestReply, which waits until the last reply is marked as the
 * latest AI reply. Results are checked on screen, in Room, on the clipboard, in ItemStore, in the
 * latest toast and on the stub server.
 */
package com.melnenix.liveai.chat

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import audio.AudioPlayerManager
import com.melnenix.liveai.db.entity.MessageType
import com.melnenix.liveai.ui.activity.ShareForwardActivity
import com.melnenix.liveai.util.ItemStore
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The jobs on one bubble: voice, regenerate, continue, backtrack, memory, copy, share. */
class ChatMessageMenuTest : ChatTestBase() {

    private val opening = "你好呀，今天想聊点什么书？"

    private fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val t = ShadowToast.getLatestToast() ?: return null
        // A toast with a custom view may have no plain text, so the first visible text inside its
        // view is taken instead.
        return ShadowToast.getTextOfLatestToast() ?: texts(t.view!!).firstOrNull()
    }

    private fun talked(text: String) {
        type(text)
        click(R.id.ivBtnSend)
        waitUntil { bubbles().last().contains("“$text") }
        // Waits until the user's row and the SENT reply row carry server ids, so later menu
        // actions work on stored messages.
        waitUntil { rows().count { it.type == MessageType.TEXT && it.msgId.isNotEmpty() } >= 1 }
        waitUntil { rows().any { it.content.contains("“$text") && it.status == com.melnenix.liveai.db.entity.MessageStatus.SENT && it.msgId.isNotEmpty() } }
    }

    /** Plays the last reply as voice, which makes it the latest reply that the menu can regenerate or rewrite. */
    private fun playLatestReply() {
        // Every shadow media player gets a 60 000 ms duration and no preparation delay, so
        // playback is still running when the test taps again.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        bubble(-1).findViewById<View>(R.id.llBtnAudio).performClick()
        val fragment = activity.supportFragmentManager.fragments.first { it is ChatFragment } as ChatFragment
        waitUntil { (fragment.adapter.currentList.last() as? app.chat.ChatMessage.AudioAndTextMessage)?.isLatestAiReply == true }
    }

    @Test
    fun playingAReplyCachesItsSpeechThenItCanBeRegenerated() {
        openChat("13900090021")
        waitUntil { bubbles().any { it.contains(opening) } }
        playLatestReply()
        // Searches the app's internal and external data folders for a WAV file: longer than the
        // 44-byte header and starting with RIFF.
        assertTrue((app.filesDir.parentFile!!.walkTopDown() + (app.getExternalFilesDir(null)?.parentFile?.walkTopDown() ?: emptySequence())).any { it.isFile && it.length() > 44 && it.readBytes().copyOfRange(0, 4).decodeToString() == "RIFF" })
        // a tap on the playing reply stops it
        bubble(-1).findViewById<View>(R.id.llBtnAudio).performClick()
        advance(600)
        assertFalse(AudioPlayerManager.instance.isPlaying)
        Thread.sleep(1_000) // the same tap on a bubble within a second is dropped as a double tap
        settleBackgroundWork() // the list shows the stopped reply (its diff runs off the main thread) before the next tap
        playLatestReply()
        menu(-1, "重新生成")
        waitUntil { bubbles().last().contains("换个角度看") }
        assertFalse(bubbles().last().contains(opening))
    }

    @Test
    fun rewritingTheLatestReplyReplacesItsText() {
        openChat("13900090027")
        waitUntil { bubbles().any { it.contains(opening) } }
        playLatestReply()
        menu(-1, "改写")
        // The rewrite dialog opens prefilled with the reply's current text.
        val rewrite = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertEquals(opening, rewrite.findViewById<android.widget.EditText>(R.id.edtInput).text.toString())
        rewrite.findViewById<android.widget.EditText>(R.id.edtInput).setText("今天想聊聊诗吗？")
        rewrite.findViewById<View>(R.id.ivBtnSend).performClick()
        waitUntil { bubbles().last().contains("今天想聊聊诗吗？") }
        assertFalse(bubbles().last().contains(opening))
    }

    @Test
    fun continueChattingAddsAnotherReply() {
        openChat("13900090022")
        waitUntil { bubbles().any { it.contains(opening) } }
        bubble(-1).findViewById<View>(R.id.ivBtnContinueChat).performClick()
        // The introduction and the opening reply make two bubbles, so the continued reply is the
        // third.
        waitUntil { bubbles().size == 3 && bubbles().last().contains("我们还没怎么聊过呢") }
    }

    @Test
    fun backtrackingDropsWhatCameAfterTheReply() {
        openChat("13900090023")
        waitUntil { bubbles().any { it.contains(opening) } }
        talked("我想借书")
        // Index 1 is the opening reply below the introduction. Backtracking to it drops the user's
        // line and its reply, which leaves two bubbles.
        menu(1, "回溯")
        // The dialog's title reads "确认"; its confirm button keeps "确定".
        clickText(dialog(), "确定")
        waitUntil { bubbles().size == 2 }
        assertEquals("回溯成功", toast())
        assertTrue(rows().none { it.content == "我想借书" })
    }

    @Test
    fun addingAReplyToMemoryStoresItOnTheServer() {
        openChat("13900090024")
        waitUntil { bubbles().any { it.contains(opening) } }
        menu(-1, "添加记忆")
        waitUntil { toast() == "添加记忆成功，请稍后在记忆薄查看" }
        // The memory list is read straight from the stub server with the saved token, so the check
        // does not depend on the app showing it.
        val token = com.tencent.mmkv.MMKV.defaultMMKV().getString("kv_token", "")!!
        val list = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://127.0.0.1:${server.port()}/memory/lists")
            .post(okhttp3.FormBody.Builder().add("token", token).add("id", "1002").build()).build()).execute().use { it.body!!.string() }
        assertTrue(list, list.contains(opening))
    }

    @Test
    fun copyPutsTheTextOnTheClipboard() {
        openChat("13900090025")
        waitUntil { bubbles().any { it.contains(opening) } }
        menu(-1, "复制")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(opening, clip.getItemAt(0).text.toString())
    }

    @Test
    fun sharingAnExcerptOpensTheShareScreenWithTheChosenMessages() {
        openChat("13900090026")
        waitUntil { bubbles().any { it.contains(opening) } }
        menu(-1, "分享对话")
        // The share item puts the screen into selection mode, where the share button shows.
        waitUntil { activity.findViewById<View>(R.id.tvBtnShare).visibility == View.VISIBLE }
        // Ticks the reply's checkbox, and the advance lets the selection reach the list before
        // sharing.
        bubble(-1).findViewById<View>(R.id.rbCheck).performClick()
        advance(300)
        click(R.id.tvBtnShare)
        assertEquals(ShareForwardActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The chosen messages reach the share screen through the ItemStore singleton, not through
        // the intent.
        assertEquals(listOf(opening), ItemStore.getInstance().items!!.map { (it as app.chat.ChatMessage).content })
        // Starting the share ends selection mode and hides its title bar.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rlTitleShare).visibility)
    }
}
