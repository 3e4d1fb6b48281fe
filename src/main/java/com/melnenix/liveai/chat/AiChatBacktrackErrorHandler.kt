/*
 * Handles an error thrown during chat backtrack by clearing the loading state and sending the
 * error message to the UI.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector

// AI 聊天回溯 错误处理
class AiChatBacktrackErrorHandler(private val viewModel: ChatViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Result<Any?>>, e: Throwable) {
        viewModel.setLoading(false)
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(e.message.toString())) // 发送UI层消息
    }
}
