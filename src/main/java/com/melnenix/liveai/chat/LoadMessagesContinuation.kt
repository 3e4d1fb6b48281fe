/*
 * Sets isLoadingMore, then collects the conversation's message stream into state until the stream
 * ends or fails.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

/**
 * 文件作用：加载消息协程的处理器。
 *
 * 负责设置加载状态，并收集当前会话的消息流。
 */
class LoadMessagesContinuation(private val viewModel: ChatViewModel) {
    suspend fun run() {
        viewModel.mutableState.update { it.copy(isLoadingMore = true) }
        // collect suspends while the flow emits; upstream errors go to LoadMessagesErrorHandler.
        viewModel.repository.observeMessages(viewModel.conversationId)
            .catch { LoadMessagesErrorHandler(viewModel).handle(it) }
            .collect(LoadMessagesCollector(viewModel))
    }
}
