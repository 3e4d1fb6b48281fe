/*
 * Keeps a server-sent-events GET stream open while the lifecycle owner is started: ON_START calls
 * connect(), ON_STOP calls disconnect() and ON_DESTROY calls cleanup(). Events and open, close and
 * failure notices go straight to the caller's callbacks on OkHttp's thread. The listener's writes
 * of eventSource are posted to the main looper. After a failure the stream is released, and while
 * the owner is started a reconnect is scheduled 5 seconds later, up to three times before a
 * successful open resets the count.
 */
package com.melnenix.liveai.sse

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources
import java.util.concurrent.TimeUnit

class LifecycleAwareSSEClient(
    private val lifecycleOwner: LifecycleOwner,
    private val baseUrl: String,
    private val endpoint: String
) {
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS) // SSE长连接，不设置读取超时
        .retryOnConnectionFailure(true)
        .build()

    private var eventSource: EventSource? = null
    private var retryCount = 0
    private val maxRetries = 3
    private val retryDelay = 5000L // 5秒重试间隔

    // 回调函数，使用函数类型
    var onEvent: ((id: String, type: String?, data: String) -> Unit)? = null
    var onError: ((throwable: Throwable?) -> Unit)? = null
    var onOpen: (() -> Unit)? = null
    var onClosed: (() -> Unit)? = null

    init {
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_START -> connect()
                    Lifecycle.Event.ON_STOP -> disconnect()
                    Lifecycle.Event.ON_DESTROY -> cleanup()
                    else -> {}
                }
            }
        })
    }

    fun cleanup() {
        disconnect()
        onEvent = null
        onError = null
        onOpen = null
        onClosed = null
    }

    fun connect() {
        if (eventSource != null) return

        // The parts are joined with a slash, so an endpoint that already starts with one produces
        // a double slash.
        val request = Request.Builder()
            .url("$baseUrl/$endpoint")
            .build()

        eventSource = EventSources.createFactory(okHttpClient)
            .newEventSource(request, object : EventSourceListener() {
                override fun onOpen(eventSource: EventSource, response: Response) {
                    retryCount = 0
                    this@LifecycleAwareSSEClient.onOpen?.invoke()
                }

                override fun onEvent(
                    eventSource: EventSource,
                    id: String?,
                    type: String?,
                    data: String
                ) {
                    this@LifecycleAwareSSEClient.onEvent?.invoke(id ?: "", type, data)
                }

                override fun onClosed(eventSource: EventSource) {
                    // A closed stream is released, so a later connect() opens a new one.
                    Handler(Looper.getMainLooper()).post {
                        if (this@LifecycleAwareSSEClient.eventSource === eventSource) this@LifecycleAwareSSEClient.eventSource = null
                    }
                    this@LifecycleAwareSSEClient.onClosed?.invoke()
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?
                ) {
                    this@LifecycleAwareSSEClient.onError?.invoke(t)

                    Handler(Looper.getMainLooper()).post {
                        // 释放失败的连接，以便重试时 connect() 能重新建立
                        if (this@LifecycleAwareSSEClient.eventSource === eventSource) {
                            this@LifecycleAwareSSEClient.eventSource = null
                        }

                        // The counter grows before a reconnect is scheduled, so with maxRetries 3
                        // the first three failures each schedule one and the fourth does not,
                        // until onOpen resets the count. The delayed connect() checks isStarted()
                        // again because the owner may stop in the meantime. It returns early if
                        // ON_START has already reconnected.
                        if (isStarted() && retryCount < maxRetries) {
                            retryCount++
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (isStarted()) connect()
                            }, retryDelay)
                        }
                    }
                }
            })
    }

    fun disconnect() {
        eventSource?.cancel()
        // Clearing the field at once means a later posted close or failure for the cancelled
        // stream no longer matches, so it leaves the field alone.
        eventSource = null
    }

    private fun isStarted(): Boolean =
        lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
