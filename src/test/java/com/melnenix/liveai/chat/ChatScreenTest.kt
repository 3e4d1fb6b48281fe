/*
 * Tests the chat screen's own controls against the stub server: following, opening a second
 * character over the showing one, restarting, reporting, reply suggestions, the introduction
 * bubble and the tips card. Each test opens the chat for its own account. Checks read the bubbles,
 * dialogs, latest toast, Room rows or next started activity. Some ask the stub server directly, as
 * followedOnServer does by posting ai/info with the stored token and looking for is_follow set to
 * 1.
 */
package com.melnenix.liveai.chat

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.ui.activity.ReportActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The chat screen's own buttons: follow, restart, report, suggestions, the introduction. */
class ChatScreenTest : ChatTestBase() {

    private val opening = "你好呀，今天想聊点什么书？"

    private fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val t = ShadowToast.getLatestToast() ?: return null
        // Falls back to the first text in a custom toast view when the toast has no plain text.
        return ShadowToast.getTextOfLatestToast() ?: texts(t.view!!).firstOrNull()
    }

    /** What the server says of this user following the character, from its ai/info answer. */
    private fun followedOnServer(): Boolean = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://127.0.0.1:${server.port()}/ai/info")
        .post(okhttp3.FormBody.Builder().add("token", com.tencent.mmkv.MMKV.defaultMMKV().getString("kv_token", "")!!).add("id", "1002").build()).build())
        .execute().use { it.body!!.string() }.contains("\"is_follow\":1")

    @Test
    fun followThenUnfollow() {
        openChat("13900090031")
        waitUntil { bubbles().any { it.contains(opening) } }
        click(R.id.ivBtnFollow)
        // The toast comes after the follow answer, so the server check that follows sees the new
        // state.
        waitUntil { toast() == "关注成功" }
        assertTrue(followedOnServer())
        Thread.sleep(1100) // the button takes one tap a second
        click(R.id.ivBtnFollow)
        // Polled, because the unfollow request runs on its own thread.
        waitUntil { !followedOnServer() }
    }

    @Test
    fun aChatOpenedOverTheShowingOneShowsTheNewCharacter() {
        openChat("13900090045")
        waitUntil { bubbles().any { it.contains(opening) } }
        // The activity is single-top: a chat opened while it shows comes in as a new intent.
        controller.newIntent(android.content.Intent(app, ChatActivity::class.java).putExtra("id", "1003").putExtra("is_not_data", "1"))
        // Passes once the opening line of character 1003 is shown in the same activity.
        waitUntil { bubbles().any { it.contains("有案子？说吧。") } }
    }

    @Test
    fun restartingTheConversationForgetsIt() {
        openChat("13900090032")
        waitUntil { bubbles().any { it.contains(opening) } }
        type("记住我")
        click(R.id.ivBtnSend)
        waitUntil { bubbles().last().contains("“记住我”") }
        // The reply has finished streaming and both messages are stored before the restart.
        waitUntil { rows().any { it.content == "记住我" && it.msgId.isNotEmpty() } && rows().any { it.content.contains("“记住我”") && it.status == MessageStatus.SENT && it.msgId.isNotEmpty() } }
        click(R.id.ivBtnInputMore)
        clickText(dialog(), "重启会话")
        // The dialog's title reads "重启"; its confirm button keeps "确定".
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("重启"))
        clickText(dialog(), "确定")
        // Two bubbles remain: the introduction and the opening reply shown again.
        waitUntil(20_000) { bubbles().size == 2 && bubbles().last().contains(opening) }
        // The stored user line must also leave Room, which is checked apart from the screen.
        waitUntil { rows().none { it.content == "记住我" } }
    }

    @Test
    fun aReportOnThisCharacterIsSent() {
        openChat("13900090033")
        click(R.id.ivBtnInputMore)
        clickText(dialog(), "举报")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ReportActivity::class.java.name, started.component!!.className)
        // Robolectric does not launch started activities, so the report screen is built from the
        // captured intent.
        val report = Robolectric.buildActivity(ReportActivity::class.java, started).setup().get()
        val reasons = report.findViewById<RecyclerView>(R.id.rv_reason_list)
        // The reason list fills from a request, so frames are advanced until the reason appears.
        waitUntil { advance(100); texts(reasons).contains("广告营销") }
        clickText(reasons, "广告营销")
        report.findViewById<EditText>(R.id.edt_content).setText("一直发广告")
        report.findViewById<View>(R.id.tv_btn_submit).performClick()
        waitUntil { report.isFinishing }
        // The server keeps one report for this account, holding the character id, the chosen
        // reason's type and the typed text.
        assertEquals(listOf("1002", "3", "一直发广告"), server.reports("13900090033").single().let { listOf(it["aiId"], it["type"], it["content"]) })
    }

    @Test
    fun replySuggestionsShowAndSendOnTap() {
        openChat("13900090034")
        waitUntil { bubbles().any { it.contains(opening) } }
        click(R.id.ivBtnInspiration)
        val list = activity.findViewById<RecyclerView>(R.id.rvInspirationList)
        // Suggestions arrive after the tap, and the advance lets the list lay them out.
        waitUntil { advance(300); texts(list).contains("我也这么觉得，然后呢？") }
        clickText(list, "我也这么觉得，然后呢？")
        // A tapped suggestion is sent unchanged, as a bubble whose whole text equals it.
        waitUntil { bubbles().any { it == "我也这么觉得，然后呢？" } }
    }

    @Test
    fun introductionBubbleOpensTheFullIntroduction() {
        openChat("13900090035")
        waitUntil { bubbles().firstOrNull().orEmpty().contains("温柔的图书管理员") }
        // The first bubble is the introduction, and its more button opens the full description in
        // a dialog.
        bubble(0).findViewById<View>(R.id.ivBtnMore).performClick()
        advance(300)
        assertTrue(texts(dialog()).toString(), texts(dialog()).any { it.contains("温柔的图书管理员，喜欢诗歌和下雨天。") })
    }

    @Test
    fun tipsButtonOpensTheIdentitySettingsForThisCharacter() {
        signIn("13900090044")
        // Seeds a tips card for this account and character before the chat opens, so it arrives
        // with the chat's first load.
        server.addTips("13900090044", "1002", "设置你在对话中的身份，让TA更懂你", "去设置")
        val fragment = openChat("13900090044")
        // Also waits for the character info to load, because the intent checked below must carry
        // this character's id.
        waitUntil { bubbles().lastOrNull().orEmpty().contains("让TA更懂你") && fragment.viewModel.getAiInfoBean() != null }
        clickText(bubble(-1), "去设置")
        val open = shadowOf(app).nextStartedActivity
        assertEquals(com.melnenix.liveai.ui.activity.UserIdentitySettingsActivity::class.java.name, open.component?.className)
        assertEquals("1002", open.getStringExtra("id"))
    }
}
