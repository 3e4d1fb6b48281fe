/*
 * Exercises the shared screen and dialog machinery through real app screens. It covers the status
 * layout's empty, error and loading states on the invite list, and the retry on tapping an error.
 * It also covers MessageDialog's callbacks and auto-dismiss, the item callback of a list menu
 * dialog, and the ActivityStack that tracks the top activity. Tests change the process-wide
 * EasyConfig (token parameter, server host, retry count) and rely on the account set up by signIn.
 */
package com.melnenix.liveai.framework

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestServer
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.AboutActivity
import com.melnenix.liveai.ui.activity.InviteListActivity
import com.melnenix.liveai.ui.dialog.ChatInputMoreMenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.zhike.naitangai.R
import manager.ActivityStack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ServerConfig
import java.net.ServerSocket
import java.time.Duration
import base.BaseDialog as DialogView

/** The base classes the screens rest on, driven through small screens and dialogs of the app. */
class ScreenFrameworkTest : AppTestBase() {

    /**
     * Collects the texts shown inside the status layout. The tests poll until this list is
     * non-empty.
     */
    private fun hint(screen: InviteListActivity): List<String> = texts(screen.findViewById<View>(R.id.hlHint))

    @Test
    fun inviteListShowsEmptyAndRoutesTheRuleClickToItsDialog() {
        signIn("13800000061")
        val screen = Robolectric.buildActivity(InviteListActivity::class.java).setup().get()
        waitUntil { hint(screen).isNotEmpty() }
        assertEquals(listOf("暂无数据"), hint(screen))
        // The loading state the screen posts for a slow first page must not cover the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("暂无数据"), hint(screen))

        screen.findViewById<View>(R.id.ivBtnRule).performClick()
        // The rule dialog is read from its own window's decor view, because it is not part of the
        // screen's hierarchy.
        val shown = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("关于会员用户", "我知道了")))
    }

    @Test
    fun failedPageShowsErrorAndATapRetries() {
        val token = signIn("13800000062")
        // A second user joins with this user's invite code, so the list has one row.
        val invited = server.login("13800000063")
        // The token parameter is global, so switching it makes the update below run as the invited
        // user. It is restored right after, so the list is then loaded as the inviter.
        EasyConfig.getInstance().addParam("token", invited)
        // SaveDataHelper still holds the inviter's saved profile, and the invited user submits the
        // code taken from it.
        EasyHttp.post(null).api(UserUpdateApi().apply { inviteCode = SaveDataHelper.getUserInfo()!!.inviteCode })
            .execute(object : ResponseClass<HttpData<Any>>() {})
        EasyConfig.getInstance().addParam("token", token)
        // Binds a free ephemeral port and closes it at once, leaving a port nothing listens on, so
        // connections to it are refused.
        val closed = ServerSocket(0).use { it.localPort }
        // With zero retries the first refused connection reaches the screen at once, and the error
        // text shows instead of data.
        EasyConfig.getInstance().setRetryCount(0).setServer(object : IRequestServer {
            override fun getHost() = "http://127.0.0.1:$closed/"
        })

        val screen = Robolectric.buildActivity(InviteListActivity::class.java).setup().get()
        waitUntil { hint(screen).isNotEmpty() }
        assertEquals(listOf("加载失败，点击重试"), hint(screen))

        // The real server is put back before the tap, so the retried request can succeed.
        EasyConfig.getInstance().setServer(ServerConfig())
        val status = screen.findViewById<View>(R.id.hlHint)
        status.performClick()
        // The progress view shows synchronously on the tap, before the request answers.
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.framework_status_progress).visibility)
        waitUntil { status.visibility == View.GONE }
        // The one row is the invited user added at the start of the test.
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
    }

    @Test
    fun messageDialogCallsConfirmOrCancelAndClosesUnlessToldNot() {
        signIn("13800000064")
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val listener = object : MessageDialog.MessageDialogListener {
            override fun onConfirm(dialog: DialogView?) { calls += "confirm" }
            override fun onCancel(dialog: DialogView?) { calls += "cancel" }
        }
        // Each call shows a fresh dialog on the About screen, and all of them share one listener.
        // The calls list therefore records all three clicks in order.
        fun open(autoDismiss: Boolean): DialogView {
            return MessageDialog.MessageDialogBuilder(screen).setConfirmText("确定").setCancelText("取消")
                .setAutoDismiss(autoDismiss).setListener(listener).show()
        }

        val confirmed = open(true)
        confirmed.findViewById<View>(R.id.tv_ui_confirm)!!.performClick()
        val cancelled = open(true)
        cancelled.findViewById<View>(R.id.tv_ui_cancel)!!.performClick()
        val kept = open(false)
        // With auto-dismiss off the listener still runs, but the dialog stays open.
        kept.findViewById<View>(R.id.tv_ui_confirm)!!.performClick()

        assertEquals(listOf("confirm", "cancel", "confirm"), calls)
        assertFalse(confirmed.isShowing)
        assertFalse(cancelled.isShowing)
        assertTrue(kept.isShowing)
    }

    @Test
    fun menuItemClickGivesItsPosition() {
        signIn("13800000065")
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        var picked: Pair<Int, Any?>? = null
        ChatInputMoreMenuDialog.Builder(screen)
            .setOnItemClickListener(object : ChatInputMoreMenuDialog.OnItemClickListener<String> {
                override fun onItemSelected(dialog: DialogView?, position: Int, data: String) {
                    picked = position to data
                }
            }).show()
        // Idling lets the dialog show and its list lay out. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out yet.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.rvList)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()

        // Position 2 is the third menu entry, and the dialog closes itself after the selection.
        assertEquals(2 to "发送图片", picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun activityStackTracksTheTopAndFinishesAll() {
        signIn("13800000066")
        val first = Robolectric.buildActivity(InviteListActivity::class.java).setup()
        val second = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val stack = ActivityStack.getInstance()
        // The top is the activity resumed last, and second was set up after first.
        assertSame(second.get(), stack.getTopActivity())
        first.pause().resume()
        // Resuming first again puts it on top, even though second is still alive.
        assertSame(first.get(), stack.getTopActivity())
        first.pause().stop().destroy()
        // Destroying first removes it, which leaves second on top.
        assertSame(second.get(), stack.getTopActivity())

        val third = Robolectric.buildActivity(InviteListActivity::class.java).setup()
        // finishAll also reaches third, which was set up after first was removed.
        stack.finishAll()
        assertTrue(second.get().isFinishing && third.get().isFinishing)
    }
}
