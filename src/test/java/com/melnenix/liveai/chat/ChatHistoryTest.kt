/*
 * Tests what the chat screen loads when it opens: rows already in Room, records the stub server
 * kept, and older pages fetched by pulling the list down. Each test signs in its own account and
 * sends lines through sendElsewhere, so the server holds them while the screen has not seen them.
 * It closes the database before opening the chat. The last test points the app at a dead address
 * for one pull to show that a failed page can be fetched again.
 */
package com.melnenix.liveai.chat

import com.hjq.http.EasyConfig
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.db.entity.ChatMessage as Row
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhike.naitangai.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Opening a chat: stored rows and the server's records, and paging back to the first message. */
class ChatHistoryTest : ChatTestBase() {

    @Test
    fun opensWithStoredRowsThenServerRecords() {
        signIn("13900090011")
        sendElsewhere("上次聊到哪了")
        runBlocking {
            // A row that only Room holds, with a timestamp far older than the server's records, so
            // it should sort to the top.
            DbHelper.getMessageDao()!!.insertMessage(Row(id = "local1", conversationId = "1002", type = MessageType.TEXT,
                content = "只在本机的旧消息", timestamp = 1_000L, status = MessageStatus.SENT, msgId = "local1"))
        }
        DbHelper.closeDatabase()
        openChat("13900090011")
        waitUntil { bubbles().any { it.contains("上次聊到哪了") } }
        val shown = bubbles()
        assertTrue(shown.toString(), shown.first().endsWith("只在本机的旧消息"))
        assertTrue(shown.any { it.contains("你好呀，今天想聊点什么书？") } && shown.any { it.contains("你说“上次聊到哪了”") })
        // the question above its reply, though both came in the same second
        assertTrue(shown.toString(), shown.indexOfFirst { it.endsWith("上次聊到哪了") } < shown.indexOfFirst { it.contains("你说“上次聊到哪了”") })
        // the records are kept in Room for the next opening
        assertTrue(rows().any { it.content == "上次聊到哪了" } && rows().any { it.type == MessageType.INTRODUCTION })
    }

    @Test
    fun pullingDownLoadsOlderPagesAndStopsAtTheFirstMessage() {
        signIn("13900090012")
        repeat(10) { sendElsewhere("第${it}句") }
        DbHelper.closeDatabase()
        openChat("13900090012")
        waitUntil { bubbles().any { it.contains("第9句") } }
        // Ten sends make ten questions and ten replies, 20 items. The two older entries come with
        // the next pull, making 22, and the first of them is the introduction.
        assertEquals(20, fragmentList().size)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.rlRefresh)
        refresh.autoRefresh()
        // Advancing inside the condition keeps the refresh layout's posted callbacks running while
        // the page request runs on its own thread.
        waitUntil { advance(100); fragmentList().size == 22 }
        assertTrue(fragmentList().first() is app.chat.ChatMessage.IntroductionMessage)
        // nothing older: another pull neither adds nor repeats a row
        refresh.autoRefresh()
        // Looper time, then a real pause for any request thread, then more looper time, so a late
        // extra page would have arrived before the counts are checked.
        advance(2000)
        Thread.sleep(300)
        advance(500)
        assertEquals(22, fragmentList().size)
        assertEquals(22, fragmentList().map { it.id }.distinct().size)
    }

    @Test
    fun aPullThatFailsOfflineCanBeRepeated() {
        signIn("13900090013")
        repeat(10) { sendElsewhere("第${it}句") }
        DbHelper.closeDatabase()
        openChat("13900090013")
        waitUntil { fragmentList().size == 20 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.rlRefresh)
        // the pull fails at once instead of after two retries 3 s apart
        EasyConfig.getInstance().setRetryCount(0)
        val up = System.getProperty("app.server")
        // A loopback port other than the stub server's, so this pull gets no answer.
        System.setProperty("app.server", "http://127.0.0.1:9/")
        refresh.autoRefresh()
        advance(500)
        // Waits until the failed request's threads go quiet, so only the second pull sees the
        // restored address.
        settleBackgroundWork()
        advance(500)
        System.setProperty("app.server", up)
        refresh.autoRefresh()
        waitUntil { advance(100); fragmentList().size == 22 }
    }

    /**
     * The adapter's current list rather than the drawn rows, so the counts include items scrolled
     * out of view.
     */
    private fun fragmentList() = (activity.supportFragmentManager.fragments.first { it is ChatFragment } as ChatFragment).adapter.currentList
}
