package com.melnenix.liveai.feed

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.SquareListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.HomeActivity
import com.zhike.naitangai.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** What the feed, square and message tests share: Home on a tab, list rows, dialogs, screens opened, server calls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class FeedTestBase : AppTestBase() {

    val app get() = RuntimeEnvironment.getApplication()

    private val opened = mutableListOf<Intent>()

    /** Lets [ms] of main-looper time pass (posted delays, frames). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Home, started as the app starts it for [tab] (a page class), set up. */
    fun openHome(tab: Class<out Fragment>? = null): HomeActivity {
        val intent = Intent(app, HomeActivity::class.java)
        if (tab != null) intent.putExtra("fragmentClass", tab)
        return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
    }

    /** The page fragment of type [T] that [activity] shows, once it has its view. */
    inline fun <reified T : Fragment> page(activity: HomeActivity): T = page(activity, T::class.java)

    fun <T : Fragment> page(activity: HomeActivity, type: Class<T>): T {
        fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        var found: Fragment? = null
        waitUntil {
            advance(16)
            found = all(activity.supportFragmentManager.fragments).firstOrNull { type.isInstance(it) && it.view != null }
            found != null
        }
        return type.cast(found)!!
    }

    /** The last intent that started [screen] in this test, or null. */
    fun opened(screen: Class<out Activity>): Intent? {
        generateSequence { shadowOf(app).nextStartedActivity }.toCollection(opened)
        return opened.lastOrNull { it.component?.className == screen.name }
    }

    /** The text of the last toast (the app's toast style puts it in its own view). */
    fun lastToast(): String? {
        advance(16)
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast() ?: (toast.view as? TextView)?.text?.toString()
    }

    /** The row of [list] that shows [text], once the list shows it. */
    fun rowWith(list: RecyclerView, text: String): View {
        var row: View? = null
        waitUntil {
            advance(16)
            row = children(list).firstOrNull { texts(it).contains(text) }
            row != null
        }
        return row!!
    }

    /** The texts of the rows [list] shows, row by row. */
    fun rows(list: RecyclerView): List<List<String>> = children(list).map { texts(it) }

    /** The titles (R.id.tvTitle) of the rows [list] shows. */
    fun titles(list: RecyclerView) = children(list).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    /** The rows of [list] once its changes have settled (none while rows still move), in order. */
    fun children(list: RecyclerView): List<View> =
        if (list.isAnimating || list.hasPendingAdapterUpdates() || list.isLayoutRequested) emptyList()
        else (0 until list.childCount).map { list.getChildAt(it) }

    /** Calls [api] as the signed-in user, as the app's own request class sends it; the answer's code. */
    fun call(api: IRequestApi): Int =
        EasyHttp.post(null).api(api).execute(object : ResponseClass<HttpData<Any>>() {}).getCode()

    /** The square list as the server answers it to the signed-in user. */
    fun square(keyword: String = "", source: String = "square", page: Int = 1, category: String = ""): SquareListApi.Bean =
        EasyHttp.post(null).api(SquareListApi().setPageNum(page).setPageSize(10).setKeyword(keyword).setCategory(category).setSource(source))
            .execute(object : ResponseClass<HttpData<SquareListApi.Bean>>() {}).getData()!!

    /** Runs [block] while the app's requests go to a port nothing listens on. */
    fun <T> serverDown(block: () -> T): T {
        val up = System.getProperty("app.server")
        System.setProperty("app.server", "http://127.0.0.1:9/")
        try {
            return block()
        } finally {
            System.setProperty("app.server", up)
        }
    }

    /** The character of the square with this name. */
    fun character(name: String): AiInfoApi.Bean = square(name).getList().first { it.getNicknameValue() == name }
}
