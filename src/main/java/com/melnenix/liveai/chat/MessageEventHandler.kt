/*
 * Handles one streamed SSE chunk while holding the mutex. It parses the chunk, appends its content
 * to the buffer, and builds a copy of the initial AI message that holds all the text received so
 * far. The status is SENT when finish_reason is "stop" and STREAMING otherwise. The copy is saved
 * in a transaction and then sent to the producer channel. Once hasSentFinalMessage is set, the
 * chunk is ignored; this handler only reads that flag and never sets it.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction
import app.chat.ChatMessage
import com.melnenix.liveai.db.entity.MessageStatus
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// 处理消息事件数据
class MessageEventHandler(
    private val mutex: Mutex,
    private val hasSentFinalMessage: Ref.BooleanRef,
    private val data: String,
    private val messageBuffer: StringBuilder,
    private val initialAiMessage: com.melnenix.liveai.db.entity.ChatMessage,
    private val repository: ChatRepository,
    private val scope: ProducerScope<Result<ChatMessage>>,
    private val conversationId: String
) {
    suspend operator fun invoke() {
        mutex.withLock {
            // 添加轻微延迟
            delay(25)

            if (!hasSentFinalMessage.element) { // 检查是否已发送最终消息
                val sseMessage = app.chat.ChatMessage.factory.parse(data)
                // The buffer persists across calls, so each emission carries the full text so far;
                // for example, chunks "Hel" then "lo" emit "Hel" and then "Hello".
                messageBuffer.append(sseMessage.content)
                var updatedAiMessage = initialAiMessage.copy(
                    content = messageBuffer.toString(),
                    status = if (sseMessage.finish_reason == "stop") MessageStatus.SENT else MessageStatus.STREAMING
                )
                // 保存或更新消息
                repository.db?.withTransaction {
                    // 保存或更新消息
                    SaveAiMessageBlock(
                        repository,
                        updatedAiMessage,
                        conversationId
                    ).invoke()
                }
                // 发送更新后的消息
                scope.trySend(
                    Result.success(ChatMessage.factory.toAppMessage(updatedAiMessage))
                )

            }
        }
    }

    /**
     * Saves in two steps: the DAO insert, which is skipped when messageDao is null, and then
     * saveMessageToDb with the message's type.
     */
    private class SaveAiMessageBlock(
        private val repository: ChatRepository,
        private val updatedAiMessage: com.melnenix.liveai.db.entity.ChatMessage,
        private val conversationId: String
    ) {
        suspend operator fun invoke() {
            // 存储消息
            repository.messageDao?.insertMessage(
                updatedAiMessage
            )
            // 保存 AI 消息并更新状态
            repository.saveMessageToDb(
                conversationId,
                updatedAiMessage,
                updatedAiMessage.type
            )
        }
    }
}
