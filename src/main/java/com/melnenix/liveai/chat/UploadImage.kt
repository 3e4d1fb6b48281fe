/*
 * Uploads a file through EasyHttp and reports the result on a producer channel. The inner try
 * turns any Throwable from the request into a failure result. The outer catch handles exceptions
 * thrown by send itself.
 */
package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner

import com.hjq.http.EasyHttp
import com.melnenix.liveai.http.api.UpdateImageApi

import kotlinx.coroutines.channels.ProducerScope

import java.io.File

// 图片上传方法
suspend fun ProducerScope<Result<UpdateImageApi.Bean>>.uploadImage(
    lifecycleOwner: LifecycleOwner,
    file: File
) {
    try {
        val bean = try {
            // 1. 构建EasyHttp上传请求
            val uploadBuilder = EasyHttp.post(lifecycleOwner).api(
                UpdateImageApi().apply {
                    setFile(file)
                }
            )

            // 2. 执行上传请求
            val response = uploadBuilder.execute(UploadImageResponse())

            // 3. 校验响应结果
            response?.data
        } catch (e: Throwable) {
            // 异常处理：向Flow发送失败结果
            send(Result.failure(e))
            // A failed request gives a null bean here.
            null
        }
        // If the response or its data is null, nothing is sent at all.
        bean?.let {
            send(Result.success(it))
        }
    } catch (sendException: Exception) {
        // 处理send调用时的异常（如Flow已关闭）
        send(Result.failure(sendException))
    }
}
