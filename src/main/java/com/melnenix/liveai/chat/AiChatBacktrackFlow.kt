/*
 * Posts a backtrack request for a conversation id and message id, then sends a Result describing
 * the outcome into the producer channel.
 */
package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import com.hjq.http.EasyHttp
import com.melnenix.liveai.http.api.AiChatBacktrackApi
import extensions.StringUtils
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<Result<Any?>>.aiChatBacktrackFlow(
    lifecycleOwner: LifecycleOwner,
    id: String,
    msgId: String
) {
    try {
        val response = EasyHttp.post(lifecycleOwner)
            .api(AiChatBacktrackApi().apply {
                this.id = id
                this.msgId = msgId
            })
            .execute(AiChatBacktrackResponse())

        // Success needs a non-null response flagged successful; otherwise the server message, or a
        // fixed fallback, becomes the failure.
        if (response?.isSuccess() == true) {
            send(Result.success(response.getData()))
        } else {
            val errorMessage = StringUtils.orDefault(response?.getMessage(), "回溯失败")
            send(Result.failure(Throwable(errorMessage)))
        }
    } catch (e: Throwable) {
        send(Result.failure(e))
    }
}
