/*
 * Checks what a comment's heart and long-press menu do for two roles. In the first test the author
 * posts a comment, a reply to it and a second comment, then likes and unlikes the first comment,
 * pins it, unpins it and deletes it. In the second test one account comments on its own character,
 * and another account comments too. The reader gets no menu on the author's comment, and on their
 * own comment they see delete but no pin. After each step the screen is checked first, then the
 * server's list through serverComments, so changes that exist only on the screen do not pass.
 */
package com.melnenix.liveai.profile

import android.view.View
import android.widget.TextView
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** What a comment's heart and long-press menu do: like, pin for the author, delete with its replies. */
class CommentActionsTest : CommentTestBase() {

    @Test
    fun authorLikesPinsAndDeletesAComment() {
        signIn("13800001221")
        val ai = createCharacter("评论角色丁")
        val pinned = post(ai, "要置顶的评论")
        post(ai, "它的回复", pinned)
        post(ai, "另一条评论")
        val (_, list) = openComments(ai)
        // The newer top-level comment comes first, and a reply sits right under its parent.
        waitUntil { contents(list).take(3) == listOf("另一条评论", "要置顶的评论", "它的回复") }

        rowWith(list, "要置顶的评论").findViewById<View>(R.id.tv_like_num).performClick()
        waitUntil { likes(list, "要置顶的评论") == "♥ 1" }
        // A liked comment reads isLiked = 1 on the server.
        assertEquals(1, serverComments(ai).first { it.id == pinned }.isLiked)
        pause()
        rowWith(list, "要置顶的评论").findViewById<View>(R.id.tv_like_num).performClick()
        waitUntil { likes(list, "要置顶的评论") == "♥ 0" }
        // The server reports likeCount as text, so the check compares against the string "0".
        assertEquals("0", serverComments(ai).first { it.id == pinned }.likeCount)

        rowWith(list, "要置顶的评论").performLongClick()
        // The menu's edit button is labelled to pin while the comment is not pinned.
        assertEquals("置顶", dialogWith(R.id.tvBtnEdit).findViewById<TextView>(R.id.tvBtnEdit).text)
        tapInDialog(R.id.tvBtnEdit)
        waitUntil { rowWith(list, "要置顶的评论").findViewById<View>(R.id.tv_tag_top).visibility == View.VISIBLE }
        // Pinning moves the comment to the top of the server list with status 1.
        assertEquals(listOf(pinned to 1), serverComments(ai).take(1).map { it.id to it.status })

        rowWith(list, "要置顶的评论").performLongClick()
        assertEquals("取消置顶", dialogWith(R.id.tvBtnEdit).findViewById<TextView>(R.id.tvBtnEdit).text)
        tapInDialog(R.id.tvBtnEdit)
        waitUntil { rowWith(list, "要置顶的评论").findViewById<View>(R.id.tv_tag_top).visibility == View.GONE }
        // After unpinning, the status goes back to 0.
        assertEquals(0, serverComments(ai).first { it.id == pinned }.status)

        rowWith(list, "要置顶的评论").performLongClick()
        tapInDialog(R.id.tvBtnDel)
        tapInDialog(R.id.tv_ui_confirm)
        // Deleting the parent also removes its reply, leaving only the other comment on screen and
        // on the server.
        waitUntil { contents(list) == listOf("另一条评论") }
        assertEquals(listOf("另一条评论"), serverComments(ai).map { it.content })
    }

    @Test
    fun aReaderGetsNoMenuOnOthersCommentsAndNoPinOnTheirOwn() {
        signIn("13800001222")
        val ai = createCharacter("评论角色戊")
        post(ai, "作者的评论")
        signIn("13800001223")
        post(ai, "读者的评论")
        val (_, list) = openComments(ai)
        waitUntil { contents(list) == listOf("读者的评论", "作者的评论") }

        // The dialogs shown so far are counted. If the count is the same after the long press, no
        // menu opened.
        val before = ShadowDialog.getShownDialogs().size
        rowWith(list, "作者的评论").performLongClick()
        // Time moves forward so that a late dialog would still be counted.
        advance(500)
        assertEquals(before, ShadowDialog.getShownDialogs().size)

        rowWith(list, "读者的评论").performLongClick()
        // In the reader's own menu the pin button is hidden, and delete is still offered.
        assertEquals(View.GONE, dialogWith(R.id.tvBtnDel).findViewById<View>(R.id.tvBtnEdit).visibility)
        tapInDialog(R.id.tvBtnDel)
        tapInDialog(R.id.tv_ui_confirm)
        waitUntil { contents(list) == listOf("作者的评论") }
        // The reader's comment is gone from the server as well.
        assertFalse(serverComments(ai).any { it.content == "读者的评论" })
    }

    /**
     * Returns the text shown on the heart of the row whose content matches.
     */
    private fun likes(list: androidx.recyclerview.widget.RecyclerView, content: String) =
        rowWith(list, content).findViewById<TextView>(R.id.tv_like_num).text.toString()
}
