package com.melnenix.liveai.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatMessage
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.launch
import org.junit.Test

/** Sending text: the user bubble, the reply streamed in, the quota error dialog, failure and retry. */
class ChatSendTest : ChatTestBase() {

    private val opening = "你好呀，今天想聊点什么书？"

    @Test
    fun sendShowsUserBubbleThenStreamedReplyStoredInRoom() {
        val fragment = openChat("13900090001")
        waitUntil { bubbles().any { it.contains(opening) } }
        type("今天下雨了")
        activity.findViewById<View>(R.id.ivBtnSend).performClick()
        val growing = java.util.Collections.synchronizedSet(linkedSetOf<String>())
        fun seen(last: ChatMessage?) {
            if (last is ChatMessage.AudioAndTextMessage && last.content.isNotEmpty() && !last.content.startsWith("你好呀")) growing += last.content
        }
        // Every state the screen is handed, as well as what the list shows: a busy machine may
        // apply several chunks in one frame, so the list alone can skip the partial texts.
        val watch = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined)
            .launch { fragment.viewModel.state.collect { seen(it.messageList.lastOrNull()) } }
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            advance(5)
            val last = fragment.adapter.currentList.lastOrNull() as? ChatMessage.AudioAndTextMessage
            if (last == null || last.content.startsWith("你好呀")) { Thread.sleep(5); continue } // the list may not show the send yet
            seen(last)
            if (last.status == MessageStatus.SENT && last.msgId.isNotEmpty()) break
            Thread.sleep(5)
        }
        watch.cancel()
        val reply = synchronized(growing) { growing.maxBy { it.length } }
        assertTrue(reply, reply.contains("你说“今天下雨了”"))
        assertTrue("chunks seen: $growing", growing.size >= 2 && growing.all { reply.startsWith(it) })
        val shown = bubbles()
        assertEquals("今天下雨了", shown[shown.size - 2])
        assertTrue(shown.last().contains(reply))
        // laid out by the screen itself, not at bubbles()' fixed width: the user's line sits in the right half
        val window = activity.window.decorView.apply { requestLayout() }
        advance(50)
        val rv = activity.findViewById<RecyclerView>(R.id.rvChatMessages)
        val mine = (0 until rv.childCount).map { rv.getChildAt(it) }.single { texts(it) == listOf("今天下雨了") }
        val at = IntArray(2).also { mine.findViewById<View>(R.id.flMsgContent).getLocationInWindow(it) }
        assertTrue("left edge ${at[0]} of ${window.width}", at[0] >= window.width / 2)
        waitUntil { rows().any { it.type == MessageType.TEXT && it.status == MessageStatus.SENT } }
        val stored = rows().filter { it.conversationId == "1002" }
        assertTrue(stored.any { it.type == MessageType.AUDIO_AND_TEXT && it.content == reply && it.status == MessageStatus.SENT && it.msgId.isNotEmpty() })
        assertTrue(stored.any { it.content == "今天下雨了" && it.msgId.isNotEmpty() })
    }

    /** Opens the chat for [account] with no messages or candy left and sends [text]. */
    private fun sendWithNoCandy(account: String, text: String) {
        openChat(account)
        server.setMessageQuota(account, 0)
        server.setCandy(account, 0)
        waitUntil { bubbles().any { it.contains(opening) } }
        type(text)
        click(R.id.ivBtnSend)
    }

    @Test
    fun noCandyLeftFailsTheMessageAndOffersRecharge() {
        sendWithNoCandy("13900090002", "还在吗")
        waitUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("是否前往充值界面充值糖果?"))
        // the error event marks the user's message failed, on screen and in Room; the reply placeholder is gone
        waitUntil { rows().any { it.content == "还在吗" && it.status == MessageStatus.FAILED } }
        waitUntil { bubbles().last() == "还在吗" }
        assertEquals(View.VISIBLE, bubble(-1).findViewById<View>(R.id.ivBtnMessageStatus).visibility)
    }

    @Test
    fun retryingAFailedMessageGetsTheReply() {
        sendWithNoCandy("13900090003", "在吗")
        waitUntil { bubbles().last() == "在吗" && bubble(-1).findViewById<View>(R.id.ivBtnMessageStatus).visibility == View.VISIBLE }
        org.robolectric.shadows.ShadowDialog.getLatestDialog()?.dismiss()
        server.setCandy(account, 100)
        bubble(-1).findViewById<View>(R.id.ivBtnMessageStatus).performClick()
        waitUntil { bubbles().last().contains("你问“在吗”") }
        waitUntil { rows().any { it.content == "在吗" && it.status == MessageStatus.SENT } }
        assertEquals(View.GONE, bubble(-2).findViewById<View>(R.id.ivBtnMessageStatus).visibility)
    }

    @Test
    fun aStreamCutOffMidwayFailsTheMessage() {
        openChat("13900090004")
        waitUntil { bubbles().any { it.contains(opening) } }
        server.dropNextStream(account)
        type("你还在吗")
        click(R.id.ivBtnSend)
        waitUntil { rows().any { it.content == "你还在吗" && it.status == MessageStatus.FAILED } }
        waitUntil { bubbles().last() == "你还在吗" && bubble(-1).findViewById<View>(R.id.ivBtnMessageStatus).visibility == View.VISIBLE }
    }
}
