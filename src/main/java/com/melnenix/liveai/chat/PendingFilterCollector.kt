/*
 * Drops messages that are both PENDING and AudioAndTextMessage, then stores the rest and clears
 * both loading flags.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import com.melnenix.liveai.db.entity.MessageStatus
import util.toImmutableList

/**
 * 文件作用：待处理消息过滤收集器。
 *
 * 负责过滤掉状态为 PENDING 且类型为 AudioAndTextMessage 的消息，
 * 用其余消息更新消息列表并重置加载状态。
 */
class PendingFilterCollector(private val viewModel: ChatViewModel) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        // A message is dropped only when both conditions hold, so a PENDING message of another
        // type, or a non-PENDING AudioAndTextMessage, is kept.
        val firstResult = value.filter { !(it.status == MessageStatus.PENDING && it is ChatMessage.AudioAndTextMessage) }
        viewModel.mutableState.update { it.copy(
            messages = firstResult.toImmutableList(),
            isLoadingMore = false,
            isLoading = false
        ) }
    }
}
