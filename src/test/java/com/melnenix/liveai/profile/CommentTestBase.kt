package com.melnenix.liveai.profile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.CommentAddApi
import com.melnenix.liveai.http.api.CommentChildApi
import com.melnenix.liveai.http.api.CommentFirstApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.zhike.naitangai.R
import org.robolectric.annotation.Config

/** The comments tab of a profile, opened as a comment notice opens it, and the server's comments. */
@Config(qualifiers = "w411dp-h1800dp")
abstract class CommentTestBase : ProfileTestBase() {

    /** The profile of [aiId] opened on its comments tab; the comment list once it has loaded. */
    fun openComments(aiId: String): Pair<RoleDetailsActivity, RecyclerView> {
        val screen = open(RoleDetailsActivity::class.java) { RoleDetailsActivity.startWithComment(app, aiId, "1") }
        var list: RecyclerView? = null
        waitUntil {
            advance(16)
            list = screen.findViewById(R.id.rvComments)
            list?.adapter?.itemCount ?: 0 > 0 || screen.findViewById<View?>(R.id.hlHint)?.let { texts(it).isNotEmpty() } == true
        }
        return screen to list!!
    }

    /** Each row shown: a comment's text, or the fold row's texts joined by "|". */
    fun contents(list: RecyclerView): List<String> = rows(list).indices.map { i ->
        val row = list.getChildAt(i)
        row.findViewById<TextView>(R.id.tv_content)?.text?.toString() ?: texts(row).joinToString("|")
    }

    /** Types [text] into the open comment dialog and sends it. */
    fun send(text: String) {
        val dialog = dialogWith(R.id.edt_input)
        dialog.findViewById<EditText>(R.id.edt_input).setText(text)
        dialog.findViewById<View>(R.id.iv_btn_send).performClick()
    }

    /** Posts a comment on [aiId], or a reply to [parentId], as the signed-in user; its id. */
    fun post(aiId: String, content: String, parentId: String? = null): String {
        val api = CommentAddApi().apply { id = aiId; this.content = content; this.parentId = parentId; replyId = parentId }
        return call(api, object : ResponseClass<HttpData<CommentFirstApi.Child>>() {}).getData()!!.id!!
    }

    /** The top-level comments the server lists on [aiId]. */
    fun serverComments(aiId: String): List<CommentFirstApi.Data> =
        call(CommentFirstApi().apply { id = aiId; page = 1; pageSize = 50 }, object : ResponseClass<HttpData<CommentFirstApi.Bean>>() {})
            .getData()!!.list.orEmpty()

    /** The replies the server keeps under [rootId]. */
    fun serverReplies(rootId: String): List<CommentFirstApi.Child> =
        call(CommentChildApi().apply { parentId = rootId; page = 1; pageSize = 50 }, object : ResponseClass<HttpData<CommentChildApi.Bean>>() {})
            .getData()!!.list.orEmpty()
}
