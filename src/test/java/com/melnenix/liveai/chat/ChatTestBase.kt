package com.melnenix.liveai.chat

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.db.entity.ChatMessage as Row
import com.zhike.naitangai.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the chat tests share: a signed-in user, the chat screen with a seeded character, its bubbles and Room rows. */
abstract class ChatTestBase : AppTestBase() {

    val app get() = RuntimeEnvironment.getApplication()
    lateinit var account: String
    lateinit var activity: ChatActivity
    lateinit var controller: org.robolectric.android.controller.ActivityController<ChatActivity>

    @After
    fun closeDb() = DbHelper.closeDatabase()

    /** Lets [ms] of main-looper time pass (posted delays, frames). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Signs a fresh [account] in and opens the chat with character [aiId] as the app does from a list (ids only). */
    fun openChat(account: String, aiId: String = "1002"): ChatFragment {
        this.account = account
        DbHelper.closeDatabase()
        signIn(account)
        val intent = Intent(app, ChatActivity::class.java).putExtra("id", aiId).putExtra("is_not_data", "1")
        controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        activity = controller.get()
        var f: ChatFragment? = null
        waitUntil { f = activity.supportFragmentManager.fragments.firstOrNull { it is ChatFragment && it.view != null } as ChatFragment?; f != null }
        return f!!
    }

    /** The texts of the message bubbles on screen, top to bottom. */
    fun bubbles(): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.rvChatMessages)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ") }
    }

    fun type(text: String) = activity.findViewById<EditText>(R.id.edtInput).setText(text)

    fun click(id: Int) = activity.findViewById<View>(id).performClick().also { advance(600) }

    /** The holder view of the bubble at [index] (negative counts from the end). */
    fun bubble(index: Int): View {
        bubbles()
        val rv = activity.findViewById<RecyclerView>(R.id.rvChatMessages)
        return rv.getChildAt(if (index < 0) rv.childCount + index else index)
    }

    /** Clicks the view showing [text] under [root], or its nearest clickable ancestor. */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v is android.widget.TextView && v.text?.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View? = find(root) ?: error("no \"$text\" in ${texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        advance(600)
    }

    /** The dialog shown last, laid out, as the user sees it. */
    fun dialog(): View = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.window!!.decorView.also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        it.layout(0, 0, 1080, it.measuredHeight)
    }

    /** Long-presses the bubble at [index] and picks [label] from the message menu. */
    fun menu(index: Int, label: String) {
        bubble(index).findViewById<View>(R.id.flMsgContent).performLongClick()
        advance(100)
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        popup.layout(0, 0, popup.measuredWidth, popup.measuredHeight)
        clickText(popup, label)
    }

    /** Sends [text] to character [aiId] straight over the stream, as another device of the user would. */
    fun sendElsewhere(text: String, aiId: String = "1002") {
        val token = com.tencent.mmkv.MMKV.defaultMMKV().getString("kv_token", "")!!
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://127.0.0.1:${server.port()}/chat/completions")
            .header("token", token).post(okhttp3.FormBody.Builder().add("ai_id", aiId).add("msg_content", text).add("type", "1").build())
            .build()).execute().use { it.body!!.string() }
    }

    /** The Room rows of [aiId], oldest first. */
    fun rows(aiId: String = "1002"): List<Row> =
        runBlocking { DbHelper.getMessageDao()!!.getMessagesPageByOffset(aiId, 0, 1000).first() }.sortedBy { it.timestamp }
}
