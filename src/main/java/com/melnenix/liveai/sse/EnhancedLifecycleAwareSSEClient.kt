/*
 * Opens a server-sent-events stream with OkHttp, forwards each event to caller-set callbacks and
 * publishes its progress through a StateFlow. connect() builds a GET request, or a POST whose body
 * is first merged with device-wide parameters by combineGlobalParams. It then adds the token and
 * custom headers and starts one EventSource, whose listener drives the state and the callbacks.
 * The only lifecycle event handled is ON_DESTROY, which runs cleanup(), so the caller has to open
 * the stream. While eventSource is set, connect() does nothing; disconnect(), or a close or
 * failure of that same stream, clears it.
 */
package com.melnenix.liveai.sse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.hjq.gson.factory.GsonFactory
import com.melnenix.liveai.util.DeviceInfo
import app.ui.helper.AppConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import logging.RequestLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.io.IOException
import java.util.concurrent.TimeUnit

class EnhancedLifecycleAwareSSEClient(
    private val lifecycleOwner: LifecycleOwner,
    private val baseUrl: String,
    private val endpoint: String,
    private val requestMethod: RequestMethod = RequestMethod.POST,
    private val requestBody: okhttp3.RequestBody? = null,
    private val headers: Map<String, String> = emptyMap(),
) {
    enum class RequestMethod {
        GET,
        POST
    }

    // 回调函数
    var onEvent: ((id: String, type: String?, data: String) -> Unit)? = null
    /**
     * Called with the OkHttp failure cause, which may be null. It is also called with any
     * exception thrown while the setOnJsonEvent wrapper decodes or handles an event.
     */
    var onError: ((throwable: Throwable?) -> Unit)? = null
    var onOpen: (() -> Unit)? = null
    var onClosed: (() -> Unit)? = null

    // 状态管理
    private val _state = MutableStateFlow(SSEState.DISCONNECTED)
    /**
     * Goes to CONNECTING in connect() and CONNECTED on open. On failure it goes to RETRYING or
     * ERROR, then to DISCONNECTED if the failed stream is still the current one.
     */
    val state: StateFlow<SSEState> = _state

    /**
     * Non-null while a stream is in use; connect() treats a set value as already connected, so it
     * must be cleared before reconnecting.
     */
    private var eventSource: EventSource? = null
    private var retryCount = 0
    
    // OkHttp客户端，配置SSE相关参数
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)    // 连接超时10秒
        .readTimeout(30, TimeUnit.SECONDS)       // 读取超时30秒
        .retryOnConnectionFailure(true)          // 连接失败重试
        .build()
    private val maxRetries = 3
    private val retryDelay = 5000L

    enum class SSEState {
        DISCONNECTED, CONNECTING, CONNECTED, ERROR, RETRYING
    }

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> cleanup()
                    else -> {}
                }
            }
        })
    }

    /**
     * Merge rules: a null body becomes a form of only the global params. A FormBody keeps its own
     * fields first and gets a global param only when that key is absent, so caller values win. A
     * JSON object gets them the same way, as fields. Any other body becomes one multipart part
     * followed by every global param, with no dedup.
     */
    private fun combineGlobalParams(requestBody: okhttp3.RequestBody?): okhttp3.RequestBody {
        // 构建通用参数
        val timestamp = DeviceInfo.getTimestamp()
        // The timestamp is read once and used both as the sent field and as the input to
        // getSignature, so the two always agree; a null from DeviceInfo is sent as an empty
        // string.
        val globalParams = mapOf(
            "equipment_id" to DeviceInfo.getEquipmentId(),
            "origin_type" to "Android",
            "timestamp" to timestamp,
            "version" to DeviceInfo.getVersionName(),
            "language" to "zh_cn",
            "sign" to DeviceInfo.getSignature(timestamp),
            "channel" to DeviceInfo.getBrand(),
            "is_app_shop" to DeviceInfo.getAppChannel(),
        )

        // Only the subtype is checked, so "application/json; charset=utf-8" takes this path, but
        // application/vnd.api+json falls through to the multipart branch. The body is copied out
        // through writeTo and parsed with JSONObject, so it must hold a JSON object. A timestamp
        // the caller already set is kept, while sign is still computed from DeviceInfo's
        // timestamp.
        if (requestBody?.contentType()?.subtype == "json") {
            val json = org.json.JSONObject(okio.Buffer().also { requestBody.writeTo(it) }.readUtf8())
            globalParams.forEach { (key, value) -> if (!json.has(key)) json.put(key, value ?: "") }
            return json.toString().toRequestBody(requestBody.contentType())
        }

        // 根据原有请求类型构建新的请求体
        return when (requestBody) {
            null -> {
                // 创建新的表单，包含所有通用参数
                val builder = okhttp3.FormBody.Builder()
                globalParams.forEach { (key, value) ->
                    builder.add(key, value ?: "")
                }
                builder.build()
            }
            is okhttp3.FormBody -> {
                // 合并现有参数和通用参数
                val builder = okhttp3.FormBody.Builder()
                
                // 添加原有参数
                for (i in 0 until requestBody.size) {
                    // name(i) and value(i) return decoded text and add() encodes it again, so
                    // copied fields go out as the caller gave them.
                    builder.add(requestBody.name(i), requestBody.value(i))
                }
                
                // 添加通用参数（如果键不存在）
                globalParams.forEach { (key, value) ->
                    if (!requestBody.hasKey(key)) {
                        builder.add(key, value ?: "")
                    }
                }
                builder.build()
            }
            else -> {
                // 处理 MultipartBody 和其他类型
                val multipartBuilder = okhttp3.MultipartBody.Builder()
                    .setType(okhttp3.MultipartBody.FORM)
                
                // 添加原有请求体
                multipartBuilder.addPart(requestBody)
                
                // 添加通用参数
                globalParams.forEach { (key, value) ->
                    multipartBuilder.addFormDataPart(key, value ?: "")
                }
                
                multipartBuilder.build()
            }
        }
    }

    // 扩展函数：检查键是否存在
    private fun okhttp3.FormBody.hasKey(key: String): Boolean {
        for (i in 0 until size) {
            if (name(i) == key) return true
        }
        return false
    }

    fun cleanup() {
        disconnect()
        onEvent = null
        onError = null
        onOpen = null
        onClosed = null
    }

    /**
     * The IOException can come from reading a POST body in combineGlobalParams; failures after the
     * request starts arrive through onFailure instead.
     */
    @Throws(IOException::class)
    fun connect() {
        if (eventSource != null) return

        _state.value = SSEState.CONNECTING

        // GET sends no body and none of the global parameters. The URL is plain concatenation, so
        // baseUrl or endpoint must supply the slash between them.
        val requestBuilder = when (requestMethod) {
            RequestMethod.GET -> {
                Request.Builder()
                    .url("$baseUrl$endpoint")
            }
            RequestMethod.POST -> {
                // 合并自定义请求体和通用参数
                val finalRequestBody = combineGlobalParams(requestBody)
                Request.Builder()
                    .url("$baseUrl$endpoint")
                    .post(finalRequestBody)
            }
        }

        // addHeader appends, so a "token" entry in headers is sent alongside this one, not instead
        // of it; a missing token is sent empty.
        requestBuilder.addHeader("token", DeviceInfo.getToken() ?: "")

        // 添加自定义 headers
        headers.forEach { (key, value) ->
            requestBuilder.addHeader(key, value)
        }

        val request = requestBuilder.build().also {
            RequestLogger.logRequest(it)
        }
        println("║ SSE Mode: Streaming")
        val connectStartTime = System.currentTimeMillis()
        // Only the first event after this connect() is timed, and only in debug mode.
        var isFirstEvent = true

        eventSource = EventSources.createFactory(okHttpClient).newEventSource(
            request,
            object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    retryCount = 0
                    _state.value = SSEState.CONNECTED
                    this@EnhancedLifecycleAwareSSEClient.onOpen?.invoke()
                }
                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String
                ) {
                    if (AppConfig.isDebugMode() && isFirstEvent) {
                        println("首次数据接收耗时: ${System.currentTimeMillis() - connectStartTime}ms$type$data")
                        isFirstEvent = !isFirstEvent
                    }
                    this@EnhancedLifecycleAwareSSEClient.onEvent?.invoke(id ?: "", type, data)
                }
                override fun onClosed(eventSource: EventSource) {
                    // The field is cleared only if this listener's stream is still the current
                    // one, so a late close of an earlier stream keeps a newer one. The state
                    // becomes DISCONNECTED either way.
                    if (this@EnhancedLifecycleAwareSSEClient.eventSource === eventSource) {
                        this@EnhancedLifecycleAwareSSEClient.eventSource = null
                    }
                    _state.value = SSEState.DISCONNECTED
                    this@EnhancedLifecycleAwareSSEClient.onClosed?.invoke()
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?
                ) {
                    // With maxRetries 3, this is RETRYING while retryCount is 0, 1 or 2 and ERROR
                    // from 3 upward; onOpen resets retryCount to 0.
                    _state.value = if (retryCount < maxRetries) SSEState.RETRYING else SSEState.ERROR
                    this@EnhancedLifecycleAwareSSEClient.onError?.invoke(t)

                    // Clearing eventSource lets a later connect() open a new stream. This also
                    // sets the state to DISCONNECTED. A replaced stream leaves the newer one open.
                    if (this@EnhancedLifecycleAwareSSEClient.eventSource === eventSource) disconnect()
                }
            }
        )
    }

    fun disconnect() {
        eventSource?.cancel()
        eventSource = null
        _state.value = SSEState.DISCONNECTED
    }

    companion object {
        // 创建表单请求体
        fun createFormBody(vararg params: Pair<String, String>): okhttp3.RequestBody {
            // A FormBody built here takes the FormBody branch of combineGlobalParams, where its
            // own values win over global ones.
            return okhttp3.FormBody.Builder().apply {
                params.forEach { (key, value) ->
                    add(key, value)
                }
            }.build()
        }

        // 创建 JSON 请求体
        fun createJsonBody(json: String): okhttp3.RequestBody {
            // The subtype is json, so combineGlobalParams merges the global params into this body
            // as fields; the string must be a JSON object for that merge.
            return json.toRequestBody("application/json".toMediaType())
        }
    }

    /**
     * Replaces any onEvent callback with one that ignores id and type and decodes data into T with
     * the shared Gson. A null result, as Gson gives for empty data, skips block. An exception from
     * decoding or from block itself goes to onError.
     */
    inline fun <reified T> setOnJsonEvent(crossinline block: (T) -> Unit) {
        onEvent = { _, _, data ->
            try {
                val gson = GsonFactory.getSingletonGson()
                gson.fromJson(data, T::class.java)?.let { block(it) }
            } catch (e: Exception) {
                onError?.invoke(e)
            }
        }
    }

}
