/*
 * Asks the server to rewrite one AI message, then overwrites that message's stored row with the
 * returned content and emits it into the surrounding producer channel. The stored message is
 * looked up by aiId and id, updated, saved in a transaction and sent as a success. A null
 * response, a missing message or a thrown error each produce a failure result instead.
 */
package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import androidx.room.withTransaction
import app.chat.ChatMessage
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.http.api.AiRewriteApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.db.entity.MessageType
import kotlinx.coroutines.channels.ProducerScope

internal suspend inline fun ProducerScope<Result<ChatMessage>>.aiRewriteFlow(
    lifecycleOwner: LifecycleOwner?,
    aiId: String,
    msgId: String,
    content: String,
    chatRepository: ChatRepository,
    id: String,
) {
    try {
        // The anonymous ResponseClass subclass keeps the full generic type for parsing, and errors
        // thrown by execute reach the catch below.
        val json: HttpData<AiRewriteApi.Bean>? =
            EasyHttp.post(lifecycleOwner).api(
                AiRewriteApi().apply {
                    setId(aiId)
                    setMsgId(msgId)
                    setType("1")
                    setContent(content)
                },
            ).execute(object : ResponseClass<HttpData<AiRewriteApi.Bean>>() {})
        json?.data?.let { data ->
            (
                chatRepository.messageDao?.getMessageById(aiId, id)
                    ?: run {
                        // Because the function is inline, this return leaves the whole function,
                        // so nothing is saved or sent after the failure.
                        send(Result.failure(IllegalStateException("Message not found for id: $id")))
                        return
                    }
            ).let { message ->
                message.copy(
                    content = data.content.orEmpty(),
                    messageManager = if (message.type == MessageType.AUDIO_AND_TEXT) {
                        // Only audio-and-text messages keep a manager, rebuilt from the response's
                        // audio URL and text; every other type has it cleared.
                        MessageManager.AudioAndTextManager(
                            readContent = data.audioUrl.orEmpty(),
                            expectedReadTime = data.text.orEmpty(),
                        )
                    } else {
                        null
                    },
                )
            }
                .also { msg ->
                    chatRepository.db?.withTransaction {
                        chatRepository.messageDao?.insertMessage(msg)
                    }
                }
                .let { msg -> send(Result.success(ChatMessage.fromEntity(msg))) }
        } ?: send(Result.failure(IllegalStateException("Response is null")))
    } catch (t: Throwable) {
        // Errors, including database ones, are emitted as failures rather than closing the
        // channel.
        send(Result.failure(t))
    }
}
