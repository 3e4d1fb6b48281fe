/*
 * Puts a successful image upload result into the UI state, or sends the failure message to the UI,
 * and leaves loading unchanged.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.http.api.UpdateImageApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// 上传图片结果处理
class UploadImageCollector(private val viewModel: ChatViewModel) : FlowCollector<Result<Any?>> {
    override suspend fun emit(value: Result<Any?>) {
        if (value.isSuccess) {
            // The success value is cast to UpdateImageApi.Bean, so the upstream flow must emit
            // that type.
            val result = value.getOrNull() as UpdateImageApi.Bean
            viewModel.uiState.update { it.copy(imageBean = result) }
        }
        val exception = value.exceptionOrNull() ?: return
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(exception.message.toString()))
    }
}
