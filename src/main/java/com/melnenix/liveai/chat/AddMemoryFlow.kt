/*
 * Posts a memory-creation request synchronously, tied to the given lifecycle owner, and reports
 * the outcome as a Result sent into the caller's producer channel.
 */
package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import com.hjq.http.EasyHttp
import com.melnenix.liveai.http.api.MemoryCreateApi
import extensions.StringUtils
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<Result<Any?>>.addMemoryFlow(
    lifecycleOwner: LifecycleOwner,
    id: String,
    content: String
) {
    try {
        val response = EasyHttp.post(lifecycleOwner)
            .api(MemoryCreateApi().apply {
                this.id = id
                this.type = "2"
                this.content = content
            })
            .execute(AddMemoryResponse())

        // A null response and a non-success flag both fall to the failure branch, which uses the
        // server message or a fixed fallback text.
        if (response?.isSuccess() == true) {
            send(Result.success(response.getData()))
        } else {
            val errorMessage = StringUtils.orDefault(response?.getMessage(), "请求失败")
            send(Result.failure(Throwable(errorMessage)))
        }
    } catch (e: Throwable) {
        send(Result.failure(e))
    }
}
