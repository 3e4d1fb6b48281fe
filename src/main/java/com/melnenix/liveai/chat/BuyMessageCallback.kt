/*
 * Receives the buy-message dialog's outcome and stores the returned string as the current chat
 * state's memoryTotalSlot; success notifications are ignored.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.util.BuyMessageDialogUtils

class BuyMessageCallback(private val fragment: ChatFragment) : BuyMessageDialogUtils.BuyResultListener {
    override fun onSuccess() {}

    override fun onResult(result: String?) {
        val currentState = fragment.viewModel.state.value
        currentState.aiInfoBean?.memoryTotalSlot = result
    }
}
