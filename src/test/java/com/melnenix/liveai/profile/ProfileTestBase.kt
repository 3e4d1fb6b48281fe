package com.melnenix.liveai.profile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.model.CacheMode
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.http.api.AiCreateApi
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.dialogfragment.ChatMoreRightSlideDialogFragment
import com.melnenix.widget.layout.SettingBar
import com.zhike.naitangai.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the profile, comment, author, memory and side-panel tests share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ProfileTestBase : AppTestBase() {

    val app get() = RuntimeEnvironment.getApplication()

    /** Lets [ms] of main-looper time pass (posted delays, frames). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits out the app's double-tap guard, which counts wall-clock time. */
    fun pause() = Thread.sleep(900)

    /** Runs [starter] (the app's own start method) and builds the screen it asked for. */
    fun <A : Activity> open(type: Class<A>, starter: () -> Unit): A {
        starter()
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.last { it.component?.className == type.name }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The chat of [aiId], opened as the app opens it by id, with its side panel opened from the "more" button. */
    fun openPanel(aiId: String): Pair<ChatActivity, View> {
        val name = character(aiId).getNicknameValue()
        val chat = open(ChatActivity::class.java) { ChatActivity.startWithId(app, aiId, "1") }
        // The panel takes the character from the chat's own request, which may end after the title shows.
        waitUntil {
            val fragment = chat.supportFragmentManager.fragments.firstOrNull { it is com.melnenix.liveai.chat.ChatFragment } as com.melnenix.liveai.chat.ChatFragment?
            name in texts(chat) && fragment?.view != null && fragment.viewModel.getAiInfoBean() != null
        }
        chat.findViewById<View>(R.id.ivBtnChatMore).performClick()
        var panel: View? = null
        waitUntil {
            advance(16)
            panel = chat.supportFragmentManager.findFragmentByTag(ChatMoreRightSlideDialogFragment::class.java.name)?.view
            panel != null
        }
        return chat to panel!!
    }

    /** The value a setting row of the side panel shows. */
    fun value(panel: View, id: Int): String = panel.findViewById<SettingBar>(id).valueView.text.toString()

    /** Builds the screen [host] started for a result; its intent is kept for [finishInto]. */
    fun <A : Activity> openForResult(host: Activity, type: Class<A>): Pair<A, Intent> {
        val request = shadowOf(host).nextStartedActivityForResult
        check(request.intent.component?.className == type.name) { "started ${request.intent.component}" }
        return Robolectric.buildActivity(type, request.intent).setup().get() to request.intent
    }

    /** Hands the result [screen] finished with back to [host], as Android does. */
    fun finishInto(host: Activity, screen: Activity, request: Intent) {
        if (!screen.isFinishing) screen.finish()
        shadowOf(host).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        advance(16)
    }

    /** The next screen [from] started, as its intent. */
    fun started(from: Activity): Intent? = shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity

    /** The text of the last toast (the app's toast style puts it in its own view). */
    fun lastToast(): String? {
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.let { texts(it).joinToString(" ") } ?: ShadowToast.getTextOfLatestToast()
    }

    /** Taps the view with this id in the newest dialog that has it. */
    fun tapInDialog(id: Int) = dialogWith(id).findViewById<View>(id).performClick()

    /** The texts of the rows [list] shows, row by row. */
    fun rows(list: RecyclerView): List<List<String>> {
        advance(16)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** The row of [list] that shows [text], once it shows it. */
    fun rowWith(list: RecyclerView, text: String): View {
        var row: View? = null
        waitUntil {
            advance(16)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { it.contains(text) } }
            row != null
        }
        return row!!
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** Calls [api] as the signed-in user; the answer. */
    fun <T> call(api: IRequestApi, type: ResponseClass<HttpData<T>>): HttpData<T> = EasyHttp.post(null).api(api).execute(type)

    /** The character as the server shows it to the signed-in user now (not from the app's cache). */
    fun character(id: String): AiInfoApi.Bean =
        call(AiInfoApi().apply { this.id = id; cacheMode = CacheMode.DEFAULT }, object : ResponseClass<HttpData<AiInfoApi.Bean>>() {}).getData()!!

    /** Creates a character owned by the signed-in user; its id. */
    fun createCharacter(name: String): String {
        val api = AiCreateApi().apply { this.name = name; sex = "1"; introduction = "$name 的简介"; openRemark = "你好" }
        return call(api, object : ResponseClass<HttpData<Map<String, Any?>>>() {}).getData()!!["id"].toString()
    }
}
