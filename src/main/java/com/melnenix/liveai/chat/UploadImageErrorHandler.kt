/*
 * Handles an error thrown during image upload by sending the UI a fixed upload-failed prefix
 * followed by the error message.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.http.api.UpdateImageApi
import kotlinx.coroutines.flow.FlowCollector

// 上传图片错误处理
class UploadImageErrorHandler(private val viewModel: ChatViewModel) {
    suspend operator fun invoke(collector: FlowCollector<Result<UpdateImageApi.Bean>>, e: Throwable) {
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError("图片上传失败: ${e.message}"))
    }
}
