/*
 * Turns one-off chat effects from the view model into fragment UI calls. Errors become toasts, and
 * scroll and dialog effects call the fragment's scroll, show or hide methods. A sent-message
 * effect does nothing.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.chat.ChatContract.ChatEffect
import kotlinx.coroutines.flow.FlowCollector

class EventCollector(
    private val fragment: ChatFragment
) : FlowCollector<ChatEffect> {

    override suspend fun emit(effect: ChatEffect) {
        when (effect) {
            is ChatEffect.ShowError -> {
                fragment.toast(effect.message)
            }

            is ChatEffect.MessageSent -> Unit

            is ChatEffect.ScrollToEnd -> {
                // A false flag is ignored rather than treated as a request to stop scrolling.
                if (effect.isScrollToEnd) {
                    fragment.scrollToEnd()
                }
            }

            is ChatEffect.ShowDialog -> {
                if (effect.isShow) {
                    fragment.showDialog()
                } else {
                    fragment.hideDialog()
                }
            }
        }
    }
}
