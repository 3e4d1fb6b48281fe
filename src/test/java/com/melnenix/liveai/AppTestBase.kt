package com.melnenix.liveai

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import stubserver.StubServer

/**
 * Runs the real app (AppApplication from the manifest) against the stand-in server, started on a
 * free port; `app.server` points ServerConfig at it before the app starts.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    companion object {
        lateinit var server: StubServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Each Robolectric sandbox loads its own copy of this class and of its server, so the
            // app is pointed at this sandbox's server before each test class.
            if (!::server.isInitialized) server = StubServer.start(0)
            System.setProperty("app.server", "http://127.0.0.1:${server.port()}/")
        }
    }

    @Before
    fun pointAppAtServer() {
        System.setProperty("app.server", "http://127.0.0.1:${server.port()}/")
    }

    @After
    fun stopApp() {
        settleBackgroundWork()
        stopKoin()
    }

    /**
     * Lets the requests a test started end within it. Left running, they answer in the next test:
     * a stale token's 401 signs that test's user out, a late login answer opens another database.
     */
    fun settleBackgroundWork() {
        val end = System.currentTimeMillis() + 10_000
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val busy = Thread.getAllStackTraces().keys.any { t ->
                t.state in listOf(Thread.State.RUNNABLE, Thread.State.BLOCKED) && listOf("EasyHttp", "DefaultDispatcher-worker", "OkHttp http").any { t.name.startsWith(it) }
            }
            if (busy) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince >= 200) return
            Thread.sleep(20)
        }
    }

    /**
     * Runs the main looper, its clock moving with real time, until [condition] holds, while the
     * app's requests run on their threads.
     */
    fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** The newest showing dialog that holds a view with this id. */
    fun dialogWith(id: Int): Dialog {
        var found: Dialog? = null
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found!!
    }

    /** Signs [account] in as LoginUtils does after a login answer: token kept and sent, user saved. */
    fun signIn(account: String = "13800000000"): String {
        val token = server.login(account)
        SaveDataHelper.setAgreePrivacyPolicy(true)
        MMKV.defaultMMKV().putString("kv_token", token)
        EasyConfig.getInstance().addParam("token", token)
        val info: HttpData<UserInfoApi.Bean> = EasyHttp.post(null).api(UserInfoApi())
            .execute(object : ResponseClass<HttpData<UserInfoApi.Bean>>() {})
        SaveDataHelper.saveUserInfo(info.getData())
        DbHelper.openUserDatabase(info.getData()?.getUserId())
        return token
    }

    /** The texts the visible views of [root] show, in layout order. */
    fun texts(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView -> listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)
}
