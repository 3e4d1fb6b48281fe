/*
 * Forwards each send result, success or failure, to the view model's message handler.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * 文件角色：消息发送结果更新器。
 * 所属：chat 消息流处理组件。
 */
class SendMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Result<ChatMessage>> {

    override suspend fun emit(value: Result<ChatMessage>) {
        // No filtering is done here; ChatViewModel handles both outcomes.
        viewModel.changeMessageCollect(value)
    }

}
