/*
 * Drives two message flows end to end against the test server. In the first, a character created
 * by the user yields one unread system notice, which the system notices screen lists and opens
 * into that character's details. In the second, a notification-opened push broadcast reaches the
 * running Home and moves it to its Messages page. unreadNotices reads the unread count straight
 * from the message-list API, not from the UI, and takes the first row of page one.
 */
package com.melnenix.liveai.feed

import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.service.JPushMessageReceiver
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.AiCreateApi
import com.melnenix.liveai.http.api.MessageNoticeApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.MessagesSystemActivity
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.fragment.MessageFragment
import com.melnenix.liveai.ui.fragment.MessageListFragment
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The system notices screen, and a tapped push notification opening Home on the Messages tab. */
class SystemAndPushTest : FeedTestBase() {

    /** The unread count of the system row as the server answers the message list. */
    private fun unreadNotices(): Number = EasyHttp.post(null).api(MessageNoticeApi().apply { pageNum = 1; pageSize = 10 })
        .execute(object : ResponseClass<HttpData<Map<String, Any?>>>() {}).getData()!!["list"]
        .let { (it as List<*>).first() as Map<*, *> }["unreadNum"] as Number

    @Test
    fun theSystemNoticesAreReadAndANoticeOpensItsCharacter() {
        signIn("13900100031")
        // Creating the character is what produces the single unread notice asserted next. Its id
        // is kept to match against the extras of the details screen.
        val id = EasyHttp.post(null).api(AiCreateApi().apply { name = "雾岛"; authStatus = "1" })
            .execute(object : ResponseClass<HttpData<AiCreateApi.Bean>>() {}).getData()!!.id
        assertEquals(1, unreadNotices().toInt())

        val screen = Robolectric.buildActivity(MessagesSystemActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvList)
        rowWith(list, "角色创建成功").performClick()
        val details = opened(RoleDetailsActivity::class.java)!!
        // The id may sit under any extra key, so the value of every key is compared.
        assertTrue(details.extras!!.keySet().any { details.extras!!.get(it) == id })
        // Polled rather than asserted once, since the server count is only expected to reach zero
        // some time after the tap.
        waitUntil { unreadNotices().toInt() == 0 }
    }

    @Test
    fun anOpenedPushLandsOnTheMessagesTab() {
        signIn("13900100032")
        val controller = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup()
        val home = controller.get()
        assertEquals(0, home.findViewById<ViewPager>(R.id.vpPager).currentItem)
        app.sendBroadcast(Intent(JPushMessageReceiver.ACTION).setPackage(app.packageName)
            .putExtra(JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_NOTIFICATION_OPENED)
            .putExtra(JPushMessageReceiver.EXTRA_TITLE, "新消息"))
        // Gives the broadcast time to be handled before the started intent is looked up.
        advance(100)
        val intent = opened(HomeActivity::class.java)
        assertNotNull(intent)

        // Home is single-task: the push reaches the open Home instead of stacking another.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(intent!!.component!!, 0).launchMode)
        // Robolectric only records started intents, so this one is handed to the existing Home as
        // a new intent. Home should then switch its pager to the Messages page, index 3.
        controller.newIntent(intent)
        assertEquals(3, home.findViewById<ViewPager>(R.id.vpPager).currentItem)
        rowWith(page<MessageListFragment>(home).requireView().findViewById(R.id.rvList), "系统通知")
        assertTrue(page<MessageFragment>(home).isVisible)
    }
}
