/*
 * Passes each streamed re-say result to onStreamResult, together with the message given at
 * construction, which stays the same for every emission.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

class AiReSayStreamCollector(
    private val viewModel: ChatViewModel,
    private val message: ChatMessage
) : FlowCollector<Result<ChatMessage>> {

    override suspend fun emit(value: Result<ChatMessage>) {
        viewModel.onStreamResult(value,message)
    }
}
