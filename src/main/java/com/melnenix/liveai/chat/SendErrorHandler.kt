package com.melnenix.liveai.chat

import app.chat.ChatMessage
import com.melnenix.liveai.sse.SseException
import kotlinx.coroutines.flow.FlowCollector

/**
 * 文件角色：发送消息错误处理器。
 * 所属：chat 消息流处理组件。
 */
class SendErrorHandler {

    /**
     * The error is emitted to collector as a failure result, except an SSE failure, which the
     * stream already sent as a failure result before it closed.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Result<ChatMessage>>,
        e: Throwable,
    ) {
        // 向收集器发送失败结果
        if (e !is SseException) collector.emit(Result.failure(e))
    }
}
