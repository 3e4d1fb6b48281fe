/*
 * Handles each result of an add-memory request. On success it clears loading, raises the used
 * memory slot count and sends a message to the UI. On failure it clears loading, shows the
 * exception message and, for API errors only, sets a code in the UI state.
 */
package com.melnenix.liveai.chat

import extensions.StringUtils
import exception.ApiErrorException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// 结果处理
class AddMemoryCollector(private val viewModel: ChatViewModel) : FlowCollector<Result<Any?>> {
    override suspend fun emit(value: Result<Any?>) {
        if (value.isSuccess) {
            viewModel.setLoading(false)
            // 已用记忆槽数量加一
            viewModel.uiState.value.aiInfoBean?.memoryUsedSlot = (StringUtils.toIntSafely(viewModel.uiState.value.aiInfoBean?.memoryUsedSlotValue) + 1).toString()
            viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError("添加记忆成功，请稍后在记忆薄查看")) // 发送UI层消息
        }
        val exception = value.exceptionOrNull() ?: return
        viewModel.setLoading(false)
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message ?: "")) // 发送UI层消息
        if (exception is ApiErrorException) {
            viewModel.uiState.update {
                it.copy(code = "1022")
            }
        }
    }
}
