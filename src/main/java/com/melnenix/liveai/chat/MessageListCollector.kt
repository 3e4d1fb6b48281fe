/*
 * Merges a page of chat messages from a flow into the view model's state, putting newly loaded
 * messages ahead of those already shown. It clears the loading-more and refreshing flags, then
 * turns off scroll-to-end.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import collection.toPersistentList
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 文件角色：会话消息列表增量合并器。
 * 所属：chat 消息流处理组件。
 */
class MessageListCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<List<ChatMessage>> {

    override suspend fun emit(value: List<ChatMessage>) {
        // update re-runs this lambda if the state changes during the merge, so the whole
        // read-merge-write is applied as one step on the latest state.
        viewModel.mutableState.update { currentState ->
            val existing = currentState.messages
            val incoming = value.distinctBy(ChatMessage::id)

            // With no messages shown yet, the deduplicated page replaces the list. Otherwise
            // distinctBy keeps the first copy of each id: with existing [3,4] and incoming
            // [1,2,3], the result is [1,2,3,4], and message 3 is the incoming copy.
            if (existing.isEmpty()) {
                currentState.copy(
                    messages = incoming.toPersistentList(),
                    isLoadingMore = false,
                    isRefreshing = false
                )
            } else {
                // 新加载的消息排在已有消息之前，按 id 去重
                val merged = (incoming + existing).distinctBy(ChatMessage::id).toPersistentList()
                currentState.copy(
                    messages = merged,
                    isLoadingMore = false,
                    isRefreshing = false
                )
            }
        }

        // Runs after the state update, so prepending older messages does not jump the list to its
        // end.
        viewModel.setScrollToEnd(false)
    }

}
