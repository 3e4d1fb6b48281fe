/*
 * Sets up the app process: onCreate stores the application as a static context, starts Koin with
 * two modules and then runs initSdk, which configures storage, title bars, pull-to-refresh
 * defaults, toasts, the activity stack, third-party SDKs, JSON error reporting, the HTTP client
 * and a network-loss listener. Which third-party SDKs start depends on whether the privacy policy
 * has been accepted. The three nested classes plug into that setup. ParseExceptionReporter sends
 * JSON parse errors to crash reporting, RequestParamsInterceptor adds shared parameters to every
 * request, and NetworkLostCallback shows a toast when the network drops.
 */
package com.melnenix.liveai.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.ui.helper.AppConfig
import app.ui.helper.LogPrinter
import app.ui.helper.PlainRefreshFooter
import app.ui.helper.PlainRefreshHeader
import app.ui.helper.TitleBarStyle
import app.ui.helper.ToastInterceptor
import app.ui.helper.ToastStyle
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonToken
import cn.jiguang.api.utils.JCollectionAuth
import com.hjq.bar.TitleBar
import com.hjq.gson.factory.GsonFactory
import com.hjq.gson.factory.ParseExceptionCallback
import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestInterceptor
import com.hjq.http.model.HttpHeaders
import com.hjq.http.model.HttpParams
import com.hjq.http.request.HttpRequest
import com.hjq.toast.Toaster
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.zhike.naitangai.R
import com.melnenix.liveai.http.model.RequestHandler
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.util.DeviceInfo
import com.melnenix.liveai.util.SdkInitializer
import com.melnenix.widget.Widget
import log.LogManager
import com.bumptech.glide.Glide
import server.ServerConfig
import bean.SingletonBean
import manager.ActivityStack
import okhttp3.OkHttpClient
import analytics.AnalyticsHelper
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.dsl.module

class AppApplication : Application() {

    /**
     * A flat module with factory
     */
    val moduleA = module(createdAtStart = false) {
        // factory builds a new Widget each time one is requested from Koin.
        factory { Widget() }
    }

    /**
     * A flat module with single
     */
    val moduleB = module(createdAtStart = false) {
        // single keeps one shared SingletonBean; with createdAtStart = false it is built only on
        // first request.
        single { SingletonBean() }
    }

    /**
     * a module list
     */
    val modules = listOf(moduleA, moduleB)

    override fun onCreate() {
        super.onCreate()
        //context初始化
        sApplication = this
        // Koin can be started only once per process; a second startKoin throws.
        startKoin {
            // Koin Android Logger
            androidLogger(Level.DEBUG)
            //inject Android context
            androidContext(this@AppApplication)
            // use modules
            modules(modules)
        }
        // 初始化SDK
        initSdk(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Lets Glide release its memory caches when the system is short on memory.
        Glide.get(this).onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Passes the trim level to Glide so it shrinks its caches to match.
        Glide.get(this).onTrimMemory(level)
    }
    companion object{

        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var sApplication:Context

        /** The application context, for code that holds no Context of its own. */
        val appContext: Context get() = sApplication

        fun getInstance(): Context = sApplication

        /**
         * Used for every SmartRefreshLayout that sets no header itself, tinted with the common
         * accent color.
         */
        private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            return PlainRefreshHeader(context)
                    .setAccentColor(ContextCompat.getColor(context,R.color.common_accent_color))
        }

        /**
         * 创建全局的Footer
         */
        private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            return PlainRefreshFooter(context)
        }
        /**
         * Every SmartRefreshLayout starts with refresh, load-more and auto load-more on, and
         * over-scroll drag and nested scrolling off.
         */
        private fun configureRefreshLayout(context: Context, layout: RefreshLayout): Unit {
            layout.setEnableRefresh(true)
                    .setEnableLoadMore(true)
                    .setEnableAutoLoadMore(true)
                    .setEnableOverScrollDrag(false)
                    .setEnableNestedScroll(false)
        }
        /**
         * Called from onCreate after Koin starts. If the privacy policy is accepted, all
         * third-party SDKs start; otherwise only analytics starts and device-identifier collection
         * stays off.
         */
        fun initSdk(application:Application){
            //腾讯MMKV 初始化
            MMKV.initialize(application)
            //标题栏初始化
            TitleBar.setDefaultStyle(TitleBarStyle())
            //设置全局默认的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout -> createRefreshHeader(context,layout) }
            //设置全局默认的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout -> createRefreshFooter(context,layout) }
            //设置全局的初始化器
            SmartRefreshLayout.setDefaultRefreshInitializer { context, layout -> configureRefreshLayout(context,layout) }
            // 初始化 Toast 框架
            Toaster.init(application,ToastStyle())
            // Toast debug mode follows AppConfig.isDebugMode().
            Toaster.setDebugMode(AppConfig.isDebugMode())
            // 设置 Toast 拦截器
            Toaster.setInterceptor(ToastInterceptor())
            //初始化Activity 栈
            ActivityStack.getInstance().init(application)
            //集成第三方SDK
            if (SaveDataHelper.isAgreePrivacyPolicy()) {
                //用户同意了隐私弹窗
                SdkInitializer.initSdks(application)
            } else {
                //仅初始化第三方统计后台
                AnalyticsHelper.init(application, AppConfig.isDebug())
                // 若用户尚未同意隐私政策协议，默认屏蔽设备唯一标识符
                JCollectionAuth.setAuth(application, false)
            }
            // Gson parse errors that GsonFactory recovers from are passed to
            // ParseExceptionReporter instead of failing silently.
            GsonFactory.setParseExceptionCallback(ParseExceptionReporter())
            val config = OkHttpClient.Builder().build()
            val serverConfig = ServerConfig()
            // A failed request is retried up to 2 more times, 3 * 1000 = 3000 ms apart.
            // RequestParamsInterceptor adds shared parameters to each request.
            val easyConfig: EasyConfig = EasyConfig.with(config)
                    .setLogEnabled(false)
                    .setServer(serverConfig)
                    .setHandler(RequestHandler(application))
                    .setInterceptor(RequestParamsInterceptor())
                    .setRetryCount(2) //设置请求失败重试次数
                    .setRetryTime(3 * 1000) //设置请求失败重试间隔
            // getToken() is called once here, so this global parameter keeps the value read at
            // startup; a null token falls back to the elvis value.
            easyConfig.addParam("token", DeviceInfo.getToken()?: "").into()
            // 调试模式下设置日志打印器
            if(AppConfig.isDebug()){
                // The log printer is installed only in debug builds.
                LogManager.setPrinter(LogPrinter())
            }
            //注册网络回调
            ContextCompat.getSystemService(application, ConnectivityManager::class.java)
                    ?.registerDefaultNetworkCallback(NetworkLostCallback())
        }
    }

    /**
     * Turns each recoverable Gson parse problem into a crash report, naming the type, the field
     * and the JSON token the server actually sent.
     */
    class ParseExceptionReporter :ParseExceptionCallback{

        /**
         * Wraps the text in an IllegalArgumentException and posts it as a caught exception, so it
         * is reported without crashing the app.
         */
        private fun reportException(message:String){
            // 记录错误而不影响App正常使用
            CrashReport.postCatchedException(IllegalArgumentException(message))
        }
        override fun onParseListItemException(typeToken: TypeToken<*>, fieldName: String, listItemJsonToken: JsonToken) {
            reportException("解析 List 异常：" + typeToken + "#" + fieldName + "，后台返回的条目类型为：" + listItemJsonToken);
        }

        override fun onParseMapItemException(typeToken: TypeToken<*>, fieldName: String, mapItemKey: String, mapItemJsonToken: JsonToken) {
            reportException("解析 Map 异常：" + typeToken + "#" + fieldName + "，mapItemKey = " + mapItemKey + "，后台返回的条目类型为：" + mapItemJsonToken)
        }

        override fun onParseObjectException(typeToken: TypeToken<*>, fieldName: String, jsonToken: JsonToken) {
            reportException("解析对象析异常：" + typeToken + "#" + fieldName + "，后台返回的类型为：" + jsonToken)
        }
    }
    class RequestParamsInterceptor :IRequestInterceptor{
        /**
         * The timestamp is read once and used for both the timestamp and sign parameters, so the
         * signature matches the timestamp sent with it.
         */
        override fun interceptArguments(httpRequest: HttpRequest<*>, params: HttpParams, headers: HttpHeaders) {
            val timestamp: String = DeviceInfo.getTimestamp()
            params.put("equipment_id", DeviceInfo.getEquipmentId())
            params.put("origin_type", "Android")
            params.put("timestamp", timestamp)
            params.put("version", DeviceInfo.getVersionName())
            params.put("language", "zh_cn")
            params.put("sign", DeviceInfo.getSignature(timestamp))
            params.put("channel", DeviceInfo.getBrand())
            params.put("is_app_shop", DeviceInfo.getAppChannel())
            params.put("region_source", DeviceInfo.getSwitchState())
        }
    }
    class NetworkLostCallback : ConnectivityManager.NetworkCallback() {
        /**
         * Shows the network error toast only when the top activity is a LifecycleOwner in the
         * RESUMED state. A null top activity fails the is-check and returns early, as does a
         * paused one.
         */
        override fun onLost(network: Network) {
            val activity: Activity? = ActivityStack.getInstance().getTopActivity()
            if (activity !is LifecycleOwner) {
                // 如果当前页面不是 LifecycleOwner
                // 则不显示断网的Toast提示
                return
            }
            if (activity.lifecycle.currentState != Lifecycle.State.RESUMED) {
                // 如果不是处于准备就绪的状态
                // 则不显示断网的Toast提示
                return
            }
            Toaster.show(R.string.common_network_error)
        }
    }
}
