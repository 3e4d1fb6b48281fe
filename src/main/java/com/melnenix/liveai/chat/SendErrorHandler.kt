package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * 文件角色：发送消息错误处理器。
 * 所属：chat 消息流处理组件。
 */
class SendErrorHandler {

    /**
     * The error is dropped: nothing is emitted to collector or rethrown.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Result<ChatMessage>>,
        e: Throwable,
    ) {
        // 不做任何操作
    }
}
