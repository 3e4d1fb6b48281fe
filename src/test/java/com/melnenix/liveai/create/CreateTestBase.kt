package com.melnenix.liveai.create

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.AiMyList
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.AddSoundActivity
import com.zhike.naitangai.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the create-a-character tests share: taps on list rows, the open dialogs, toasts, the server's list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class CreateTestBase : AppTestBase() {

    /** Lets [ms] of main-looper time pass (posted delays, frames). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The text of the last toast (the app's toast style puts it in its own view). */
    fun lastToast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Taps the row at [position] once the list has laid it out. */
    fun clickRow(list: RecyclerView, position: Int) {
        waitUntil {
            advance(16)
            list.findViewHolderForAdapterPosition(position) != null
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        advance(16)
    }

    /** The row of [list] that shows [text]. */
    fun rowWith(list: RecyclerView, text: String): View {
        var row: View? = null
        waitUntil {
            advance(16)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }
            row != null
        }
        return row!!
    }

    /** Every RecyclerView under [root] whose adapter is an [A]. */
    inline fun <reified A> listsOf(root: View): List<RecyclerView> = listsOf(root, A::class.java)

    fun listsOf(root: View, adapter: Class<*>): List<RecyclerView> =
        (if (root is RecyclerView && adapter.isInstance(root.adapter)) listOf(root) else emptyList()) +
            (if (root is ViewGroup) (0 until root.childCount).flatMap { listsOf(root.getChildAt(it), adapter) } else emptyList())

    /** The signed-in user's characters as the server lists them (the app's own my-list call). */
    fun myCharacters(): List<AiMyList.Data> {
        val answer: HttpData<AiMyList.Bean> = EasyHttp.post(null).api(AiMyList().setPage(1).setPageSize(50))
            .execute(object : ResponseClass<HttpData<AiMyList.Bean>>() {})
        return answer.getData()?.dataListValue.orEmpty().filterNotNull()
    }

    /** From [form]'s voice row: the voice screen opens, [name] is tapped and confirmed, and the result goes back. */
    fun pickVoice(form: Activity, name: String) {
        form.findViewById<View>(R.id.flBtnAddSound).performClick()
        val asked = shadowOf(form).nextStartedActivityForResult
        val voices = Robolectric.buildActivity(AddSoundActivity::class.java, asked.intent).setup().get()
        val list = waitForList(voices)
        rowWith(list, name).performClick()
        voices.findViewById<View>(R.id.tv_btn_confirm).performClick()
        shadowOf(form).receiveResult(asked.intent, shadowOf(voices).resultCode, shadowOf(voices).resultIntent)
        advance(16)
    }

    /** The timbre list of the voice screen's current page, once loaded. */
    fun waitForList(voices: AddSoundActivity): RecyclerView {
        var list: RecyclerView? = null
        waitUntil {
            advance(16)
            list = listsOf<com.melnenix.liveai.ui.adapter.AddSoundAdapter>(voices.window.decorView)
                .firstOrNull { it.isShown && (it.adapter?.itemCount ?: 0) > 0 }
            list != null
        }
        return list!!
    }
}
