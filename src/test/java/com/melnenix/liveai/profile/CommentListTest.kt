/*
 * Checks the comments tab. The server is seeded through post: a comment with four replies and a
 * newer comment. The first page shows each comment with only its first reply, followed by an
 * expand row that counts the rest. Expanding reveals replies in steps, and folding returns to the
 * first state. The other tests post from the screen's input bar, reply by tapping a row, and check
 * that a post the server refuses leaves nothing behind. Every result is checked against the
 * server's own list as well.
 */
package com.melnenix.liveai.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The comments tab: the first page with each comment's first reply, posting, replying, expand and fold. */
class CommentListTest : CommentTestBase() {

    @Test
    fun loadsCommentsAndExpandsAndFoldsReplies() {
        signIn("13800001211")
        val ai = createCharacter("评论角色甲")
        val first = post(ai, "第一条评论")
        (1..4).forEach { post(ai, "回复$it", first) }
        post(ai, "第二条评论")

        val (_, list) = openComments(ai)
        // The four rows are the newer comment, the first comment, its first reply and the expand
        // row.
        waitUntil { contents(list).size == 4 }
        assertEquals(listOf("第二条评论", "第一条评论", "回复1"), contents(list).take(3))
        // Of the four replies, one is shown and three remain, so the expand row counts 3.
        assertTrue(contents(list)[3].startsWith("展开3条回复"))

        list.getChildAt(3).findViewById<View>(R.id.ll_btn_expand).performClick()
        waitUntil { contents(list).contains("回复3") }
        // One expand adds two replies, leaving one hidden, which the next row counts.
        assertEquals(listOf("回复1", "回复2", "回复3"), contents(list).subList(2, 5))
        assertTrue(contents(list)[5].startsWith("展开1条回复"))

        pause()
        list.getChildAt(5).findViewById<View>(R.id.ll_btn_expand).performClick()
        waitUntil { contents(list).contains("回复4") }
        // Once all four replies are shown, the last row hides its expand button and keeps the fold
        // button.
        assertEquals(View.GONE, list.getChildAt(6).findViewById<View>(R.id.ll_btn_expand).visibility)

        list.getChildAt(6).findViewById<View>(R.id.fold).performClick()
        // Folding goes back to a single reply, and the expand row counts 3 again.
        waitUntil { !contents(list).contains("回复2") }
        assertEquals(listOf("第二条评论", "第一条评论", "回复1"), contents(list).take(3))
        assertTrue(contents(list)[3].startsWith("展开3条回复"))
    }

    @Test
    fun postsACommentAndRepliesToOne() {
        signIn("13800001212")
        val ai = createCharacter("评论角色乙")
        val old = post(ai, "已有的评论")
        val (_, list) = openComments(ai)
        waitUntil { contents(list) == listOf("已有的评论") }

        // The input bar opens a dialog with a text field.
        screenInput(list).performClick()
        // A like given while the comment is being written stays once the comment shows.
        dialogWith(R.id.edt_input)
        rowWith(list, "已有的评论").findViewById<View>(R.id.tv_like_num).performClick()
        waitUntil { likes(list) == "♥ 1" }
        // The spaces around the text are trimmed before the comment is shown.
        send("  新的评论  ")
        // A new comment is placed above the older one.
        waitUntil { contents(list).firstOrNull() == "新的评论" }
        assertEquals("♥ 1", likes(list))
        assertEquals(listOf("新的评论", "已有的评论"), serverComments(ai).map { it.content })

        rowWith(list, "已有的评论").performClick()
        val dialog = dialogWith(R.id.edt_input)
        // Tapping a row opens the same dialog, and its hint names the person being replied to.
        assertTrue(dialog.findViewById<EditText>(R.id.edt_input).hint.startsWith("回复@"))
        send("这是回复")
        // The reply sits under the comment it answers, both on screen and among that comment's
        // replies on the server.
        waitUntil { contents(list) == listOf("新的评论", "已有的评论", "这是回复") }
        assertEquals(listOf("这是回复"), serverReplies(old).map { it.content })
    }

    @Test
    fun aRefusedPostShowsTheServersMessageAndAddsNothing() {
        val account = "13800001213"
        signIn(account)
        val ai = createCharacter("评论角色丙")
        // The server is set to require real-name verification for this account before the comments
        // screen opens.
        server.setRealNameRequired(account, true)
        val (_, list) = openComments(ai)
        advance(500)
        screenInput(list).performClick()
        send("不会发出去")
        // The server's refusal message is shown in a confirm dialog.
        assertTrue(texts(dialogWith(R.id.tv_ui_confirm).window!!.decorView).contains("请先完成实名认证"))
        assertFalse(contents(list).contains("不会发出去"))
        // The refused text was neither added on screen nor stored on the server.
        assertTrue(serverComments(ai).isEmpty())
    }

    /**
     * The input bar belongs to the screen, not to the list, so it is looked up from the list's
     * root view.
     */
    private fun screenInput(list: View): View = list.rootView.findViewById(R.id.llInput)

    /**
     * Returns the heart text of the existing comment's row.
     */
    private fun likes(list: RecyclerView) = rowWith(list, "已有的评论").findViewById<TextView>(R.id.tv_like_num).text.toString()
}
