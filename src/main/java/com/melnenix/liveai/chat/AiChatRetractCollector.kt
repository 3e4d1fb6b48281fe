/*
 * Handles the result of a retract request. On success it calls deleteMessagesFrom with the
 * retracted item's id, and on failure it sends the error message as an effect. Loading is cleared
 * in both cases.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector

/**
 * 聊天撤回请求结果收集器
 *
 * 成功时在本地撤回对应消息并关闭加载状态；
 * 失败时关闭加载状态并发送错误提示。
 */
class AiChatRetractCollector(
    private val viewModel: ChatViewModel,
    private val retract: ChatContract.ChatAction.AiChatRetract
) : FlowCollector<Result<Any?>> {

    override suspend fun emit(value: Result<Any?>) {
        value.onSuccess {
            // 撤回消息本地处理
            viewModel.deleteMessagesFrom(retract.item.id)
            viewModel.setLoading(false)
        }
        value.onFailure {
            viewModel.setLoading(false)
            viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(it.message ?: ""))
        }
    }
}
