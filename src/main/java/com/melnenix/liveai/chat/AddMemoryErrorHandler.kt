/*
 * Handles an error thrown while adding memory by clearing loading and sending the error message to
 * the UI.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector

// 错误处理
class AddMemoryErrorHandler(private val viewModel: ChatViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Result<Any?>>, e: Throwable) {
        viewModel.setLoading(false)
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(e.message.toString())) // 发送UI层消息
    }
}
