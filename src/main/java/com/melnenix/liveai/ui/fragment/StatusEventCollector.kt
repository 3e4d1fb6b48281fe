/*
 * A shared collector for the home event bus: it calls handle() on chat-closed events and ignores
 * every other event.
 */
package com.melnenix.liveai.ui.fragment

import app.chat.event.ChatEvent
import kotlinx.coroutines.flow.FlowCollector

class StatusEventCollector: FlowCollector<ChatEvent> {

    companion object {
        val instance = StatusEventCollector()
    }

    override suspend fun emit(value: ChatEvent) {
        when(value) {
            is ChatEvent.ChatClosedEvent -> {
                value.handle()
            }
            else -> {}
        }
    }
}
