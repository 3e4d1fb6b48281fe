/*
 * Writes each emitted message list into state as an immutable list, replacing the old list and
 * clearing isLoadingMore.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import util.toImmutableList

/**
 * 文件作用：处理 loadMessages 结果的收集器。
 *
 * 负责将加载的消息列表更新到 ViewModel 的状态中。
 */
class LoadMessagesCollector(private val viewModel: ChatViewModel) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        // Each emission replaces the list wholesale rather than merging into it.
        viewModel.mutableState.update { it.copy(
            messages = value.toImmutableList(),
            isLoadingMore = false
        ) }
    }
}
