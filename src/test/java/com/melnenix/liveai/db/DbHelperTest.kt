/*
 * These tests check DbHelper's per-user Room database under Robolectric. Before each test the
 * database of user "u1" is opened, and after it the database is closed. Messages are written
 * through the message DAO in one transaction call. Reads take the first emission of a
 * conversation's message flow. DbHelper's callback-style background calls are driven by onMain,
 * which turns the main looper until the callback fires. The cases cover paged reads before a
 * timestamp, status changes, deletes around an anchor message, saving and reading a chat
 * background, and switching between two users' databases.
 */
package com.melnenix.liveai.db

import android.app.Application
import android.os.Looper
import com.melnenix.liveai.app.AppApplication
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.db.entity.ChatMessage
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import db.entity.Conversation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Chat history and conversations in the per-user Room database that DbHelper opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbHelperTest {

    @Before
    fun openDatabase() {
        AppApplication.sApplication = RuntimeEnvironment.getApplication()
        // Every test starts on u1's database, so the first getDatabase() in the user-switch test
        // is u1's.
        DbHelper.openUserDatabase("u1")
    }

    @After
    fun closeDatabase() = DbHelper.closeDatabase()

    /**
     * Every message is AUDIO_AND_TEXT and carries a manager built from its id, so a read-back row
     * can be compared field by field against what was written. The default conversation is "c".
     */
    private fun message(id: String, time: Long, conversation: String = "c") = ChatMessage(
        id = id, conversationId = conversation, type = MessageType.AUDIO_AND_TEXT, content = "text $id",
        timestamp = time, messageManager = MessageManager.AudioAndTextManager("read $id", "3")
    )

    /**
     * The whole batch goes to the DAO in one call, and runBlocking holds the test thread until it
     * returns.
     */
    private fun insert(vararg messages: ChatMessage) = runBlocking {
        DbHelper.getMessageDao()!!.insertMessagesInTransaction(messages.toList())
    }

    /**
     * The flow's first emission is a snapshot of the conversation at that moment. As the later
     * asserts show, it comes oldest first.
     */
    private fun ids(conversation: String = "c") =
        runBlocking { DbHelper.getMessageDao()!!.observeMessages(conversation).first().map { it.id } }

    /** Runs [start] and turns the main looper until it hands its callback a value. */
    private fun <T> onMain(start: ((T) -> Unit) -> Unit): T? {
        // The done flag is kept apart from result because a callback may legitimately deliver
        // null, as getChatBg does for an unknown id.
        var done = false
        var result: T? = null
        start { result = it; done = true }
        // This allows at most 500 turns of idle plus 10 ms sleep, roughly five seconds, for work
        // that posts its callback back to the main looper.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done) break
            Thread.sleep(10)
        }
        assertEquals(true, done)
        return result
    }

    @Test
    fun messagesComeBackPagedBeforeATimestampNewestFirst() = runBlocking {
        // Message x sits at 150, between m1 and m2, but in conversation "d", so any leak across
        // conversations would show up in the page.
        insert(message("m1", 100), message("m2", 200), message("m3", 300), message("m4", 400), message("x", 150, "d"))

        // With bound 400 and limit 2, m4 is left out because it is not before 400. Newest first,
        // the candidates are m3, m2, m1, and the limit keeps m3 and m2.
        val page = DbHelper.getMessageDao()!!.getMessagesBeforeTimestamp("c", 400L, 2).first()

        assertEquals(listOf("m3", "m2"), page.map { it.id })
        assertEquals(MessageManager.AudioAndTextManager("read m3", "3"), page[0].messageManager)
        assertEquals(MessageType.AUDIO_AND_TEXT, page[0].type)
    }

    @Test
    fun statusUpdatesAndDeletesAfterAndFromAMessage() = runBlocking {
        val dao = DbHelper.getMessageDao()!!
        insert(message("m1", 100), message("m2", 200), message("m3", 300), message("m4", 400), message("x", 500, "d"))

        dao.updateMessageStatus("m2", MessageStatus.FAILED)
        assertEquals(MessageStatus.FAILED, dao.getMessageById("c", "m2")!!.status)
        assertEquals(MessageStatus.PENDING, dao.getMessageById("c", "m1")!!.status)

        // Only m4 has a later timestamp than the anchor m3, so one row is deleted and the anchor
        // itself stays.
        assertEquals(1, dao.deleteMessagesAfter("c", "m3"))
        assertEquals(listOf("m1", "m2", "m3"), ids())
        // Deleting from anchor m2 removes m2 itself and m3, which gives 2.
        assertEquals(2, dao.deleteMessagesFromAnchor("c", "m2"))
        assertEquals(listOf("m1"), ids())
        // Message x at 500 is later than both anchors yet survives, because both deletes are
        // scoped to conversation "c".
        assertEquals(listOf("x"), ids("d"))
    }

    @Test
    fun chatBackgroundIsSavedAndReadBack() {
        runBlocking { DbHelper.getChatDao()!!.insertConversation(Conversation("c", "Title", "hi", 5L)) }

        assertEquals(true, onMain<Boolean> { DbHelper.saveChatBg("c", "/bg/c.png", it) })
        assertEquals("/bg/c.png", onMain<String?> { DbHelper.getChatBg("c", it) })
        // Saving the background must leave the row's other columns as they were inserted.
        val kept = runBlocking { DbHelper.getChatDao()!!.getConversationById("c")!! }
        assertEquals("hi", kept.lastMessage)
        assertEquals(5L, kept.lastMsgTime)

        // A conversation not stored yet gets a row of its own.
        onMain<Boolean> { DbHelper.saveChatBg("new", "/bg/new.png", it) }
        assertEquals("/bg/new.png", onMain<String?> { DbHelper.getChatBg("new", it) })
        // A conversation that was never stored still gets its callback, with null.
        assertNull(onMain<String?> { DbHelper.getChatBg("none", it) })
    }

    @Test
    fun switchingUserOpensThatUsersDatabase() {
        insert(message("m1", 100))
        val first = DbHelper.getDatabase()
        DbHelper.openUserDatabase("u1")
        // Reopening the same user hands back the same database instance instead of a new one.
        assertSame(first, DbHelper.getDatabase())

        DbHelper.openUserDatabase("u2")
        // u2's database does not hold u1's m1.
        assertEquals(emptyList<String>(), ids())
        insert(message("n1", 100), message("n2", 200))

        DbHelper.openUserDatabase("u1")
        // Back on u1, only m1 is present: n1 and n2 went to u2's database.
        assertEquals(listOf("m1"), ids())
    }
}
