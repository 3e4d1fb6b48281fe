package com.melnenix.liveai.sse

/**
 * 自定义异常类，包含错误码和消息
 *
 * @param code 错误码
 * @param message 错误描述
 */
class SseException(
    val code: String?,
    message: String?,
    val userMessageId: String,
    val aiMessageId: String,
) : Throwable(message)
