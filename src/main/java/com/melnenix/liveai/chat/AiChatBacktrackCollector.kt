/*
 * Applies a chat backtrack result: success deletes the messages after the chosen item and clears
 * loading, while failure clears loading and shows the error.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector

// AI 聊天回溯
class AiChatBacktrackCollector(private val viewModel: ChatViewModel, private val item: ChatContract.ChatAction.AiChatBacktrack) : FlowCollector<Result<Any?>> {
    override suspend fun emit(value: Result<Any?>) {
        if (value.isSuccess) {
            viewModel.deleteMessagesAfter(item.item.id)
            viewModel.setLoading(false)
        }
        // Successful results stop here, since they carry no exception.
        val exception = value.exceptionOrNull() ?: return
        viewModel.setLoading(false)
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message ?: ""))
    }
}
