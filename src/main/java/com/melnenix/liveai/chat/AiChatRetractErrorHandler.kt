/*
 * Handles an error thrown while retracting a chat message by clearing loading and sending the
 * error text to the UI.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector

// AI 聊天撤回 错误处理
class AiChatRetractErrorHandler(private val viewModel: ChatViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Result<Any?>>, e: Throwable) {
        viewModel.setLoading(false)
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(e.message.toString())) // 发送UI层消息
    }
}
