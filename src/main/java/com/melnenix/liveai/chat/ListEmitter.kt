/*
 * Flow collector that forwards each emitted message list into a producer channel, suspending on
 * send.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage as UiChatMessage
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class ListEmitter(private val channel: ProducerScope<List<UiChatMessage>>) : FlowCollector<List<UiChatMessage>> {
    override suspend fun emit(value: List<UiChatMessage>) {
        channel.send(value)
    }
}
