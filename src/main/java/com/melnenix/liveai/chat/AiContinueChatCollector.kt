/*
 * Passes every continue-chat result, success or failure, unchanged to the view model's
 * changeMessageCollect.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

class AiContinueChatCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Result<ChatMessage>> {

    override suspend fun emit(value: Result<ChatMessage>) {
        viewModel.changeMessageCollect(value)
    }
}
