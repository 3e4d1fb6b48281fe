/*
 * Stores a successful re-say response in uiState.aiReSayBean and turns on the message-loading
 * flag; a failure only shows the error text.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.http.api.AiReSayApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class AiReSayCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Result<AiReSayApi.Bean>> {

    override suspend fun emit(value: Result<AiReSayApi.Bean>) {
        value.onSuccess {
            viewModel.uiState.update { currentState ->
                currentState.copy(aiReSayBean = it)
            }
            // Runs after the state update, so aiReSayBean is already set when the message-loading
            // flag turns on.
            viewModel.setLoadingMessage(true)
        }
        value.onFailure {
            viewModel.effectChannel.send(
                ChatContract.ChatEffect.ShowError(
                    it.message.toString()
                )
            )
        }
    }
}
