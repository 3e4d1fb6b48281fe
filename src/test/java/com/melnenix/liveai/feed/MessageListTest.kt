/*
 * These tests cover the Messages tab's list under Home, which shows two notice rows and then the
 * user's chats. Chats are created on the server by reading a character's first record page. The
 * list is read through the MessageListFragment that Home shows. One test taps each kind of row and
 * checks the screen it starts. Another works the long-press menu on a chat row to pin it, unpin it
 * and then delete it, checking row order, the pinned row's background, the server's chat list and
 * the user's talkedNum. The last shows that notice rows take a long-press but open no menu.
 */
package com.melnenix.liveai.feed

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.chat.ChatActivity
import androidx.viewpager.widget.ViewPager
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.ChatGetRecordApi
import com.melnenix.liveai.http.api.MessageNoticeApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.mine.serverUser
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.MessagesInteractiveActivity
import com.melnenix.liveai.ui.activity.MessagesSystemActivity
import com.melnenix.liveai.ui.fragment.MessageFragment
import com.melnenix.liveai.ui.fragment.MessageListFragment
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** The Messages tab's notice and chat list: each row type opens its screen; pin, unpin and delete a chat. */
class MessageListTest : FeedTestBase() {

    /** Opens a chat with each named character (the server lists a chat once its record is read). */
    private fun chatWith(vararg names: String) = names.forEach {
        call(ChatGetRecordApi().setConversationId(character(it).getIdValue()).setPage(1).setPageSize(20))
    }

    /** The titles of the message list as the server answers it. */
    private fun chatTitles(): List<String?> = EasyHttp.post(null).api(MessageNoticeApi().apply { pageNum = 1; pageSize = 50 })
        .execute(object : ResponseClass<HttpData<MessageNoticeApi.Bean>>() {}).getData()!!.list()!!.map { it?.title }

    private fun messageList(home: HomeActivity): RecyclerView =
        page<MessageListFragment>(home).requireView().findViewById(R.id.rvList)

    @Test
    fun eachRowTypeOpensItsScreen() {
        signIn("13900100001")
        chatWith("陈默")
        val home = openHome(MessageFragment::class.java)
        // Opening Home on MessageFragment selects pager item 3.
        assertEquals(3, home.findViewById<ViewPager>(R.id.vpPager).currentItem)
        val list = messageList(home)

        rowWith(list, "系统通知").performClick()
        assertNotNull(opened(MessagesSystemActivity::class.java))
        rowWith(list, "互动消息").performClick()
        assertNotNull(opened(MessagesInteractiveActivity::class.java))
        rowWith(list, "陈默").performClick()
        // A chat row starts ChatActivity with the character's id in the "id" extra.
        val chat = opened(ChatActivity::class.java)!!
        assertEquals(character("陈默").getIdValue(), chat.getStringExtra("id"))
    }

    @Test
    fun aChatIsPinnedUnpinnedAndDeleted() {
        signIn("13900100002")
        chatWith("林夏", "小星")
        val home = openHome(MessageFragment::class.java)
        val list = messageList(home)
        rowWith(list, "林夏")
        val before = titles(list)
        // The two notice rows always come first, whatever the chats are.
        assertEquals(listOf("系统通知", "互动消息"), before.take(2))

        // The older chat is pinned: it moves up to the first chat row.
        val older = before.drop(2).last()
        // The older chat is the last row after the notice rows.
        rowWith(list, older).performLongClick()
        val menu = dialogWith(R.id.tvBtnEdit)
        // The menu's first item reads as the pin action while the chat is not pinned.
        assertEquals("置顶聊天", menu.findViewById<TextView>(R.id.tvBtnEdit).text.toString())
        menu.findViewById<View>(R.id.tvBtnEdit).performClick()
        // Index 2 is the first chat row, directly below the two notice rows.
        waitUntil { advance(16); titles(list).getOrNull(2) == older }
        // A pinned row's rlParent background is a ColorDrawable. The cast fails the test if the
        // background is anything else.
        val shade = (rowWith(list, older).findViewById<View>(R.id.rlParent).background as ColorDrawable).color
        assertEquals(ContextCompat.getColor(app, R.color.cr_f4), shade)

        rowWith(list, older).performLongClick()
        val unpin = dialogWith(R.id.tvBtnEdit)
        // On a pinned chat the same menu item reads as the unpin action.
        assertEquals("取消置顶", unpin.findViewById<TextView>(R.id.tvBtnEdit).text.toString())
        unpin.findViewById<View>(R.id.tvBtnEdit).performClick()
        // Unpinning restores the exact order seen before the pin.
        waitUntil { advance(16); titles(list) == before }

        rowWith(list, older).performLongClick()
        dialogWith(R.id.tvBtnDel).findViewById<View>(R.id.tvBtnDel).performClick()
        dialogWith(R.id.tv_ui_confirm).findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitUntil { advance(16); titles(list).none { it == older } }
        // The delete reaches the server as well: its chat list no longer has this title.
        assertTrue(chatTitles().none { it == older })
        // With one of the two chats deleted, the server's user record reports talkedNum as "1".
        assertEquals("1", serverUser().talkedNum)
    }

    @Test
    fun noticeRowsHaveNoMenu() {
        signIn("13900100003")
        val home = openHome(MessageFragment::class.java)
        val list = messageList(home)
        // Dialogs already shown are counted first, so only dialogs the long-presses open would
        // change the count.
        val dialogs = ShadowDialog.getShownDialogs().size
        // performLongClick returns true, so the press is consumed, yet no dialog is added.
        assertTrue(rowWith(list, "系统通知").performLongClick())
        assertTrue(rowWith(list, "互动消息").performLongClick())
        advance(100)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // A long-press on a notice row must not start that row's screen either.
        assertNull(opened(MessagesSystemActivity::class.java))
    }
}
