/*
 * Checks the HTTP layer as the app configures it. Each case issues real requests and waits on a
 * Recorder until its end callback fires. The cases cover a successful answer parsed into the bean,
 * business failure codes turned into exceptions carrying the server's message, an expired token
 * signing the user out, and a real-name answer raising a dialog. They also cover retries on
 * dropped connections and the response cache. Some cases repoint EasyConfig at a local HttpServer
 * or at a refused port and change retry settings, all of which are process-wide.
 */
package com.melnenix.liveai.http

import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestServer
import com.hjq.http.exception.CancelException
import com.hjq.http.listener.OnHttpListener
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.AiCreateApi
import com.melnenix.liveai.http.api.FeedbackApi
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpCacheManager
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.AuthenticationActivity
import com.melnenix.liveai.ui.activity.InviteListActivity
import com.melnenix.liveai.ui.activity.LoginOneKeyActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mmkv.MMKV
import com.zhike.naitangai.R
import exception.DataErrorException
import exception.DataResponseException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger

/** EasyHttp as AppApplication configures it, with the real RequestHandler, against the stand-in server. */
class HttpLayerTest : AppTestBase() {

    /** Keeps what a request hands its callback; subclassed anonymously so EasyHttp sees the type. */
    open class Recorder<T> : OnHttpListener<T> {
        /**
         * Holds the success value and stays null on failure.
         */
        var result: T? = null
        /**
         * Holds the throwable passed to onHttpFail and stays null on success.
         */
        var failure: Throwable? = null
        /**
         * Set in onHttpEnd, which EasyHttp calls after either outcome. Tests therefore wait on
         * this flag rather than on result or failure.
         */
        var ended = false
        override fun onHttpSuccess(result: T) { this.result = result }
        override fun onHttpFail(throwable: Throwable) { failure = throwable }
        override fun onHttpEnd(api: com.hjq.http.config.IRequestApi) { ended = true }
    }

    /**
     * Replaces the host in the global EasyConfig, so every later request goes there until another
     * server is set.
     */
    private fun pointAt(host: String) =
        EasyConfig.getInstance().setServer(object : IRequestServer { override fun getHost() = host })

    /**
     * Returns a port freed by closing its socket, so connecting to it is refused.
     */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    @Test
    fun successAnswerReachesTheCallbackAsTheBean() {
        signIn("13800000051")
        val call = object : Recorder<HttpData<UserInfoApi.Bean>>() {}
        EasyHttp.post(null).api(UserInfoApi()).request(call)
        waitUntil { call.ended }

        assertNull(call.failure)
        assertTrue(call.result!!.isSuccess())
        assertEquals("13800000051", call.result!!.getData()!!.phone)
        // The response headers are kept on the HttpData alongside the body.
        assertTrue(call.result!!.getHeaders()!!.isNotEmpty())
    }

    @Test
    fun businessCodesFailWithTheServerMessage() {
        signIn("13800000052")
        val badType = object : Recorder<HttpData<Any>>() {}
        // Both requests go out before either is awaited, so they run concurrently.
        EasyHttp.post(null).api(FeedbackApi().apply { type = "nope"; content = "x" }).request(badType)
        val badCode = object : Recorder<HttpData<Any>>() {}
        EasyHttp.post(null).api(UserUpdateApi().apply { inviteCode = "ZZZZZZ" }).request(badCode)
        waitUntil { badType.ended && badCode.ended }

        // An unknown feedback type and an invalid invite code fail as different exception types.
        // Only DataResponseException carries the parsed HttpData, whose code is checked below.
        assertTrue(badType.failure is DataErrorException)
        assertEquals("反馈类型不存在", badType.failure!!.message)
        val other = badCode.failure as DataResponseException
        assertEquals("邀请码无效", other.message)
        assertEquals(1001, other.httpData.getCode())
    }

    @Test
    fun expiredTokenSignsOutAndOpensTheLoginScreen() {
        // signIn returns the token, and the server then treats that token as expired, so the
        // screen's first request is rejected.
        server.expireToken(signIn("13800000053"))
        val screen = Robolectric.buildActivity(InviteListActivity::class.java).setup().get()
        waitUntil { screen.isFinishing }

        // Sign-out clears the stored token and drops it from the request parameters. The login
        // screen is started from the application, not from the finishing screen.
        assertEquals("", MMKV.defaultMMKV().getString("kv_token", ""))
        assertTrue("token" !in EasyConfig.getInstance().getParams())
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginOneKeyActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun realNameAnswerShowsItsDialogLeadingToVerification() {
        signIn("13800000054")
        server.setRealNameRequired("13800000054", true)
        val screen = Robolectric.buildActivity(InviteListActivity::class.java).setup().get()
        val call = object : Recorder<HttpData<AiCreateApi.Bean>>() {}
        // The screen is passed here as the request's owner, so the dialog has an activity to show
        // on. The other requests pass none.
        EasyHttp.post(screen).api(AiCreateApi().apply { name = "小糖" }).request(call)
        waitUntil { call.ended && ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("实名认证", "请先完成实名认证", "前往认证")))
        // The callback still receives a failure, with an empty message, alongside the dialog.
        assertEquals("", call.failure!!.message)
        // Confirming the dialog starts verification from the screen itself.
        dialog.findViewById<android.view.View>(R.id.tv_ui_confirm).performClick()
        assertEquals(AuthenticationActivity::class.java.name,
            shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedRequestIsSentAgainAsConfigured() {
        // AppApplication's retry count (2) stays; only the pause is shortened.
        EasyConfig.getInstance().setRetryTime(200)
        // Drops the connection of the first two requests, answers the third.
        val attempts = AtomicInteger()
        val flaky = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Closing the exchange without answering drops the connection for attempts one and two,
        // and attempt three gets a success body.
        flaky.createContext("/") { ex ->
            if (attempts.incrementAndGet() <= 2) return@createContext ex.close()
            val body = """{"code":200,"msg":"ok","data":{"userId":"7","phone":"1"}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        flaky.start()
        try {
            pointAt("http://127.0.0.1:${flaky.address.port}/")
            val call = object : Recorder<HttpData<UserInfoApi.Bean>>() {}
            EasyHttp.post(null).api(UserInfoApi()).request(call)
            waitUntil { call.ended }
            assertEquals("7", call.result!!.getData()!!.userId)
            // Two retries on top of the first try make 1 + 2 = 3 attempts.
            assertEquals(3, attempts.get())
        } finally {
            // Stopped in finally, so the port is freed even if an assertion fails.
            flaky.stop(0)
        }

        // A closed port fails only after both retries.
        pointAt("http://127.0.0.1:${closedPort()}/")
        val start = System.currentTimeMillis()
        val refused = object : Recorder<HttpData<UserInfoApi.Bean>>() {}
        EasyHttp.post(null).api(UserInfoApi()).request(refused)
        waitUntil { refused.ended }
        assertTrue(refused.failure is CancelException)
        // Two retries, each after the 200 ms pause set above, mean the failure cannot come sooner
        // than 2 × 200 = 400 ms.
        assertTrue(System.currentTimeMillis() - start >= 400)
    }

    @Test
    fun cachedApiAnswersFromTheCacheWhileItIsFresh() {
        // Each call builds a new API object with the same key, so all three requests use one cache
        // entry.
        fun configs() = GetConfigsApi().setKeys("系统配置")
        val first = object : Recorder<HttpData<GetConfigsApi.Bean>>() {}
        EasyHttp.post(null).api(configs()).request(first)
        waitUntil { first.ended }
        val fromServer = first.result!!.getData()!!
        assertTrue(fromServer.isNotEmpty())

        // With the server out of reach the answer comes from the cache.
        EasyConfig.getInstance().setRetryCount(0)
        pointAt("http://127.0.0.1:${closedPort()}/")
        val cached = object : Recorder<HttpData<GetConfigsApi.Bean>>() {}
        EasyHttp.post(null).api(configs()).request(cached)
        waitUntil { cached.ended }
        assertNull(cached.failure)
        assertEquals(fromServer, cached.result!!.getData())

        // An entry older than the API's cache time is not used.
        HttpCacheManager.refreshTime(HttpCacheManager.cacheKey(EasyHttp.post(null).api(configs())), 0)
        val stale = object : Recorder<HttpData<GetConfigsApi.Bean>>() {}
        EasyHttp.post(null).api(configs()).request(stale)
        waitUntil { stale.ended }
        // With no fresh entry and no reachable server, the request fails.
        assertTrue(stale.failure is CancelException)
    }
}
