/*
 * Handles an exception thrown by the follow flow the same way as a failed result: it clears
 * loading and sends the exception message as an error effect.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector

class AiFollowErrorHandler(
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke(collector: FlowCollector<Result<Any?>>, e: Throwable) {
        viewModel.setLoading(false)
        viewModel.effectChannel.send(
            ChatContract.ChatEffect.ShowError(
                e.message.toString()
            )
        )
    }
}
