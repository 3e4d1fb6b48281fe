/*
 * Stores a loaded AiInfoApi.Bean in aiInfoBean on success, and sends a ShowError effect on
 * failure.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.http.api.AiInfoApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * 文件作用：处理 getAiInfo 结果的收集器。
 *
 * 负责在 AI 信息加载成功时更新 ViewModel 状态，在失败时发送错误 effect。
 */
class GetAiInfoCollector(private val viewModel: ChatViewModel) : FlowCollector<Result<AiInfoApi.Bean>> {
    override suspend fun emit(value: Result<AiInfoApi.Bean>) {
        if (value.isSuccess) {
            viewModel.mutableState.update {
                it.copy(aiInfoBean = value.getOrThrow())
            }
        }
        // This runs apart from the success branch but only fires on failure; a null message
        // becomes the text "null" through toString().
        value.exceptionOrNull()?.let {
            viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(it.message.toString()))
        }
    }
}
