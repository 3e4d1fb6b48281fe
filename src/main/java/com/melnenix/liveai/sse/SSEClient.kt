/*
 * Sends user content to a chat endpoint as a signed form POST and streams the answer back as
 * server-sent events to a caller-supplied listener. startSSEConnection runs on a new thread, asks
 * buildFormBody for the form, and opens an event source on one shared lazily built OkHttpClient.
 * buildFormBody derives a per-day device id and a seconds timestamp, and signs them with the
 * content through generateMD5. Any exception while building or connecting is reported to the
 * listener as a failure with no response, so callers only need to watch the listener.
 */
package com.melnenix.liveai.sse

import android.os.Build
import android.util.Base64
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSourceListener

/**
 * SSE客户端实现类
 *
 * 职责：
 * 1. 构建带签名的HTTP请求
 * 2. 启动SSE连接
 */
object SSEClient {

    // ==================== 配置常量 ====================
    /**
     * 基础API地址（不包含端点路径）
     * 示例："https://api.example.com/"
     */
    private const val BASE_URL = "https://chat-api.example/"

    /**
     * API端点路径（相对于BASE_URL）
     * 示例："v1/sse/stream"
     */
    private const val ENDPOINT = "test/sendToChat"

    // ==================== 设备信息 ====================
    private val deviceModel = Build.MODEL ?: "Unknown"
    /**
     * Used both inside the device id and as the origin_type field, so the two always agree.
     */
    private val osType = "Android"

    // ==================== OkHttp客户端配置 ====================


    /**
     * 懒加载初始化OkHttpClient实例
     * 超时时间：
     * - 连接超时：接口多久返回算超时
     * - 读取超时：没有请求读取多久算超时
     */
    private const val CONNECT_TIMEOUT = 1L
    /**
     * Both timeouts are given in TimeUnit.DAYS below, so each one is one day.
     */
    private const val READ_TIMEOUT = 1L
    /**
     * Built on the first connection and then reused by every later connection.
     */
    private val okHttpClient by lazy {
        OkHttpClient.Builder()

            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.DAYS)  // 连接超时时间
            .readTimeout(READ_TIMEOUT, TimeUnit.DAYS)     // 读取超时时间
            .build()
    }

    /**
     * 构建请求表单数据
     *
     * @param content 要发送的内容
     * @return RequestBody 构建好的表单数据
     */
    private fun buildFormBody(content: String): RequestBody {
        // 获取当前日期，格式为yyyyMMdd
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // The id uses the local clock and default locale, so it changes at local midnight and the
        // same device sends a new equipment_id each day.
        val date = dateFormat.format(Date())

        // 生成设备ID（Base64编码的设备信息组合）
        val equipmentId = Base64.encodeToString(
            "$osType$deviceModel$date".toByteArray(),
            Base64.DEFAULT
        ).trim() // 去除换行符

        // 获取当前时间戳（秒级）
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        // 生成签名：MD5(设备ID + 时间戳 + 内容)
        val sign = generateMD5(equipmentId + timestamp + content)

        // 构建表单数据
        return FormBody.Builder()
            .add("equipment_id", equipmentId)  // 设备标识
            .add("origin_type", osType)       // 设备类型
            .add("timestamp", timestamp)       // 时间戳（秒）
            .add("version", "1.0.0")         // 应用版本
            .add("language", "zh_cn")          // 语言设置
            .add("sign", sign)                 // MD5签名
            .add("content", content)           // 实际发送的内容
            .build()
    }

    /**
     * 生成MD5哈希值（用于签名）
     *
     * @param input 需要加哈希的字符串
     * @return MD5哈希值的十六进制字符串
     */
    private fun generateMD5(input: String): String {
        // MD5 gives 16 bytes, and "%02x" pads each byte to two lowercase hex digits (byte 0x0A
        // becomes "0a"), so the result is 32 characters.
        return try {
            // 获取MD5消息摘要器实例
            val md = MessageDigest.getInstance("MD5")
            // 计算摘要（字节数组）
            val digest = md.digest(input.toByteArray())
            // 将字节数组转换为十六进制字符串
            digest.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // An empty sign is still sent with the form; the request is not stopped here.
            e.printStackTrace()
            "" // 生成失败返回空字符串
        }
    }

    /**
     * 启动SSE连接
     *
     * @param content 要发送的内容
     * @param listener 事件监听器
     */
    fun startSSEConnection(content: String, listener: EventSourceListener) {
        // 在新线程中执行网络请求
        Thread {
            // Listener callbacks never arrive on the calling thread, so callers must switch
            // threads themselves before touching UI.
            try {
                // 构建请求体
                val formData = buildFormBody(content)

                // 构建HTTP请求
                val request = Request.Builder()
                    .url(BASE_URL + ENDPOINT) // 完整的API地址
                    .post(formData)
                    .build()

                // 创建并启动SSE事件源
                RealEventSource(request, listener).connect(okHttpClient)
            } catch (e: Exception) {
                // 捕获异常并通知监听器
                val safeListener = SafeEventSourceListener(listener)
                // The exception reaches onFailure through a SafeEventSourceListener wrapped around
                // the caller's listener, with a null response and on this worker thread.
                safeListener.onFailure(safeListener.createDummyEventSource(), e, null)
            }
        }.start()
    }
}
