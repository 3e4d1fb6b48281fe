/*
 * The interactions screen is tested for the signed-in user. First, replyAndLike sets up a comment
 * by user B on a character, plus a reply to it and a like of it by user A, and then signs B back
 * in. The first test opens the screen and uses the filter popup to narrow the list to likes. It
 * also checks that the like row opens the character's details. The second test likes A's reply
 * from the row and answers it through the input dialog. It then signs in as A and reads A's
 * interaction lists from the server to confirm one like and one trimmed reply.
 */
package com.melnenix.liveai.feed

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.CommentAddApi
import com.melnenix.liveai.http.api.CommentCommentListApi
import com.melnenix.liveai.http.api.CommentLikeApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.MessagesInteractiveActivity
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The interaction messages: the filter popup, liking a reply and replying to it. */
class InteractionMessagesTest : FeedTestBase() {

    /** The interactions of [type] the server lists to the signed-in user, by their text. */
    private fun interactions(type: String): List<String?> = EasyHttp.post(null)
        .api(CommentCommentListApi().apply { this.type = type; pageNo = 1; pageSize = 50 })
        .execute(object : ResponseClass<HttpData<CommentCommentListApi.Bean>>() {}).getData()!!.records.orEmpty().map { it.content }

    /** B comments on 林夏; A replies to it and likes it; B is signed in again. */
    private fun replyAndLike(a: String, b: String) {
        signIn(b)
        // The new comment's id is read from the "id" key of the response map. A's reply and like
        // both target it.
        val mine = EasyHttp.post(null).api(CommentAddApi().apply { id = character("林夏").getIdValue(); content = "雨天读诗" })
            .execute(object : ResponseClass<HttpData<Map<String, Any?>>>() {}).getData()!!["id"] as String
        signIn(a)
        call(CommentAddApi().apply { targetContentId = mine; content = "我也喜欢" })
        call(CommentLikeApi().apply { targetContentId = mine; type = "1" })
        // Signing B in again means the screen lists what B received.
        signIn(b)
    }

    private fun contents(list: RecyclerView) =
        children(list).map { it.findViewById<TextView>(R.id.tvContent).text.toString() }

    private fun open(): Pair<MessagesInteractiveActivity, RecyclerView> {
        // The screen is built on its own, not reached through Home.
        val screen = Robolectric.buildActivity(MessagesInteractiveActivity::class.java).setup().get()
        return screen to screen.findViewById(R.id.rvList)
    }

    @Test
    fun theFilterShowsOneKindAndARowOpensTheComments() {
        replyAndLike("13900100021", "13900100022")
        val (screen, list) = open()
        rowWith(list, "赞了你的评论")
        // The like entry is listed before the reply entry, and the reply is shown with a prefix in
        // front of its text.
        assertEquals(listOf("赞了你的评论", "回复：我也喜欢"), contents(list))

        screen.findViewById<View>(R.id.llBtnShowPop).performClick()
        advance(100)
        // The filter shows as a PopupWindow, and its kinds are rows of its own RecyclerView.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        val kinds = popup.contentView.findViewById<RecyclerView>(R.id.rvList)
        rowWith(kinds, "收到的点赞").performClick()
        waitUntil { advance(16); contents(list) == listOf("赞了你的评论") }
        // Picking a kind also puts its name into the screen title.
        assertEquals("收到的点赞", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        advance(300)
        // The popup is checked as closed only after a further 300 ms of looper time.
        assertTrue(!popup.isShowing)

        rowWith(list, "赞了你的评论").performClick()
        val details = opened(RoleDetailsActivity::class.java)!!
        // The extra's key is not fixed here: any extra holding the character's id passes.
        assertTrue(details.extras!!.keySet().any { details.extras!!.get(it) == character("林夏").getIdValue() })
    }

    @Test
    fun aReplyIsLikedAndAnsweredOnce() {
        replyAndLike("13900100023", "13900100024")
        val (_, list) = open()
        val row = rowWith(list, "回复：我也喜欢")
        val like = row.findViewById<TextView>(R.id.stvBtnLike)
        assertEquals("点赞评论", like.text.toString())
        like.performClick()
        // The label changes only after the like completes, so the test waits for it.
        waitUntil { advance(16); rowWith(list, "回复：我也喜欢").findViewById<TextView>(R.id.stvBtnLike).text == "已点赞" }

        rowWith(list, "回复：我也喜欢").findViewById<View>(R.id.stvBtnReplyComment).performClick()
        val input = dialogWith(R.id.edt_input)
        // The text has spaces around it, and the server list read at the end holds it trimmed.
        input.findViewById<EditText>(R.id.edt_input).setText("  谢谢你  ")
        input.findViewById<View>(R.id.iv_btn_send).performClick()
        waitUntil { lastToast() == "提交成功" }
        // A success toast and a dismissed dialog together mark the reply as sent.
        assertTrue(!input.isShowing)

        // A second tap on the liked button sends nothing: A is told of one like only.
        rowWith(list, "回复：我也喜欢").findViewById<View>(R.id.stvBtnLike).performClick()
        // This gives time for any request the second tap might send before A's lists are read.
        advance(500)
        signIn("13900100023")
        // Type "3" holds a single like entry, so the second tap sent no further like.
        assertEquals(listOf("赞了你的评论"), interactions("3"))
        assertEquals(listOf("谢谢你"), interactions("1"))
    }
}
