/*
 * Handles an AI rewrite result: it clears the loading flag, then on success replaces the message
 * whose msgId matches the rewritten item and requests scroll-to-end, or on failure sends a
 * ShowError effect with the error text, using empty text when the message is null.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import util.toImmutableList

/**
 * 文件作用：处理 ChatContract.ChatAction.AiRewrite 的结果收集器。
 *
 * 负责将 AI 改写成功后的新消息替换回消息列表中对应的原消息位置，
 * 并在成功时调用 setScrollToEnd(true)；失败时通过 effect 通道显示错误信息。
 */
class AiRewriteCollector(
    private val viewModel: ChatViewModel,
    private val action: ChatContract.ChatAction.AiRewrite
) : FlowCollector<Result<ChatMessage>> {

    override suspend fun emit(result: Result<ChatMessage>) {
        viewModel.setLoadingMessage(false)
        if (result.isSuccess) {
            val aiMessage = result.getOrThrow()
            viewModel.mutableState.update { state ->
                val newList = state.messages.toMutableList()
                // With no match the index is -1, so the state stays as is, yet scroll-to-end is
                // still requested.
                val index = newList.indexOfFirst { it.msgId == action.item.msgId }
                if (index >= 0) {
                    newList[index] = aiMessage
                    state.copy(messages = newList.toImmutableList())
                } else {
                    state
                }
            }
            viewModel.setScrollToEnd(true)
        } else {
            result.exceptionOrNull()?.let { error ->
                viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(error.message ?: ""))
            }
        }
    }
}
