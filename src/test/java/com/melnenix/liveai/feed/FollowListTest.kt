/*
 * The Messages tab's followed list is driven here through the UI, and the result is checked
 * against the server. The test follows two characters through the API, then opens Home on the
 * Messages tab and switches to the followed-list tab. It checks row order and that a tap opens the
 * chat screen. Each long-press delete goes through a menu and then a confirm dialog. After each
 * delete the test waits for the list and then asks the server's followed list, ending on the empty
 * status.
 */
package com.melnenix.liveai.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.http.api.AiFollowAiApi
import com.melnenix.liveai.http.api.MessageChatListApi
import com.melnenix.liveai.http.api.MessageFollowListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.fragment.MessageFollowListFragment
import com.melnenix.liveai.ui.fragment.MessageFragment
import com.melnenix.liveai.widget.StatusLayout
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Messages tab's followed list: a row opens its chat; deleting a row unfollows the character. */
class FollowListTest : FeedTestBase() {

    /** The followed characters as the server lists them. */
    private fun followed(): List<String?> = EasyHttp.post(null).api(MessageFollowListApi().setPageNum(1).setPageSize(50))
        .execute(object : ResponseClass<HttpData<MessageChatListApi.Bean>>() {}).getData()!!.getRecords().orEmpty().map { it.title }

    @Test
    fun followedRowsOpenTheirChatAndDeleteUnfollows() {
        signIn("13900100011")
        // Each follow call is made with the character's id as the square lists it.
        listOf("林夏", "陈默").forEach { call(AiFollowAiApi().apply { id = character(it).getIdValue() }) }
        val home = openHome(MessageFragment::class.java)
        val tabs = page<MessageFragment>(home).requireView().findViewById<RecyclerView>(R.id.rvTab)
        // The followed list is the tab at adapter position 1. Its holder exists only after layout,
        // so the test waits for it before clicking.
        waitUntil { advance(16); tabs.findViewHolderForAdapterPosition(1) != null }
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val fragment = page<MessageFollowListFragment>(home)
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rvList)
        // rowWith first waits for the list to show rows. The character followed last is expected
        // first.
        assertEquals(listOf("陈默", "林夏"), rowWith(list, "陈默").let { titles(list) })

        rowWith(list, "林夏").performClick()
        // The chat screen receives the character's id in the "id" extra.
        assertEquals(character("林夏").getIdValue(), opened(ChatActivity::class.java)!!.getStringExtra("id"))

        rowWith(list, "林夏").performLongClick()
        // The delete item opens a second, confirming dialog, and the unfollow happens only on
        // confirm.
        dialogWith(R.id.tvBtnDel).findViewById<View>(R.id.tvBtnDel).performClick()
        dialogWith(R.id.tv_ui_confirm).findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitUntil { advance(16); titles(list) == listOf("陈默") }
        // The server's own followed list must agree with what the screen shows.
        assertEquals(listOf("陈默"), followed())

        // The last unfollow leaves the empty status.
        rowWith(list, "陈默").performLongClick()
        dialogWith(R.id.tvBtnDel).findViewById<View>(R.id.tvBtnDel).performClick()
        dialogWith(R.id.tv_ui_confirm).findViewById<View>(R.id.tv_ui_confirm).performClick()
        val status = fragment.requireView().findViewById<StatusLayout>(R.id.hlHint)
        // The list is empty only when the adapter holds no items and the status layout shows its
        // empty-data text.
        waitUntil { advance(50); list.adapter!!.itemCount == 0 && texts(status).contains("暂无数据") }
        assertTrue(followed().isEmpty())
    }
}
