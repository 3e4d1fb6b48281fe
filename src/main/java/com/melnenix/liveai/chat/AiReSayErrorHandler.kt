/*
 * Reports an exception from the re-say request as an error effect. Unlike the follow handler, it
 * does not change any loading flag.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.http.api.AiReSayApi
import kotlinx.coroutines.flow.FlowCollector

class AiReSayErrorHandler(
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<Result<AiReSayApi.Bean>>, e: Throwable) {
        viewModel.effectChannel.send(
            ChatContract.ChatEffect.ShowError(
                e.message.toString()
            )
        )
    }
}
