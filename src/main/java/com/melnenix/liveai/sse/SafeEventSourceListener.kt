/*
 * Wraps another OkHttp SSE listener and passes each of the four callbacks (open, event, closed,
 * failure) to it unchanged, with the same arguments. It can also build a placeholder EventSource
 * that holds no connection.
 */
package com.melnenix.liveai.sse

import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

/**
 * 安全的SSE事件监听器包装类
 * 所有事件原样转发给原始listener
 */
class SafeEventSourceListener(private val originalListener: EventSourceListener) : EventSourceListener() {
    override fun onOpen(eventSource: EventSource, response: Response) {
        originalListener.onOpen(eventSource, response)
    }

    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        originalListener.onEvent(eventSource, id, type, data)
    }

    override fun onClosed(eventSource: EventSource) {
        originalListener.onClosed(eventSource)
    }

    /**
     * t and response may be null and are handed on as they are.
     */
    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
        originalListener.onFailure(eventSource, t, response)
    }

    /**
     * 创建一个Dummy EventSource对象
     */
    fun createDummyEventSource(): EventSource {
        // The request is built against a fixed placeholder URL, and cancel does nothing, so this
        // object cannot be used to stop a real stream.
        return object : EventSource {
            override fun request(): Request {
                return Request.Builder().url("http://dummy").build()
            }

            override fun cancel() {
                // 不执行任何操作
            }
        }
    }
}
