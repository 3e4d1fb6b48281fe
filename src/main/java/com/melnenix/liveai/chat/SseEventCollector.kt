/*
 * Handles one raw server-sent event under a shared mutex, storing the AI reply and the updated
 * user message and emitting the reply to the producer channel. A shared BooleanRef gates the work,
 * and once it is set, later events are skipped. Reply data yields a final AI message built from
 * the buffered text. Message data updates the user message with fields from the server.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction
import app.chat.ChatMessage
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SseEventCollector(
    private val mutex: Mutex,
    private val hasSentFinalMessage: Ref.BooleanRef,
    private val rawEvent: String,
    private val userMessage: ChatMessageEntity?,
    private val initialAiMessage: ChatMessageEntity,
    private val messageBuffer: StringBuilder,
    private val repository: ChatRepository,
    private val scope: ProducerScope<kotlin.Result<ChatMessage>>,
    private val conversationId: String
) {
    private val messageDao get() = repository.messageDao
    private val db get() = repository.db

    suspend fun collect() {
        mutex.withLock {
            // Events arriving after the final message was stored are ignored
            if (hasSentFinalMessage.element) return@withLock

            val sseData = ChatMessage.parseSseData(rawEvent)
            sseData.reply_data?.let { replyData ->
                val currentAiMessageManager = if (initialAiMessage.type == MessageType.AUDIO_AND_TEXT) {
                    MessageManager.AudioAndTextManager(
                        replyData.read_content ?: "",
                        replyData.expected_read_time ?: ""
                    )
                } else null

                // create_time is scaled by 1000, so 12 becomes 12000, and the content is the whole
                // buffered text accumulated so far.
                val finalMessage = initialAiMessage.copy(
                    timestamp = replyData.create_time * 1000L,
                    messageManager = currentAiMessageManager,
                    content = messageBuffer.toString(),
                    status = MessageStatus.SENT,
                    msgId = replyData.id ?: "",
                    role = replyData.role ?: "",
                    createUserId = replyData.create_user_id ?: "",
                    serviceMsgType = replyData.type ?: "",
                    source = replyData.source ?: "",
                )

                // The insert and the repository save run in one transaction; with a null database
                // neither runs, but the message is still emitted.
                db?.withTransaction {
                    messageDao?.insertMessage(finalMessage)
                    repository.saveMessageToDb(conversationId, finalMessage, finalMessage.type)
                }

                // getOrThrow throws when the send fails, and the exception leaves the lock without
                // setting the flag.
                scope.trySend(kotlin.Result.success(ChatMessage.fromEntity(finalMessage))).getOrThrow()
            }

            // The user message is updated only when one was supplied and the event carries
            // msg_data.
            if (userMessage != null) {
                sseData.msg_data?.let { msgData ->
                    val updatedUserMessage = userMessage.copy(
                        timestamp = msgData.create_time * 1000L,
                        status = MessageStatus.SENT,
                        msgId = msgData.id ?: "",
                        role = msgData.role ?: "",
                        createUserId = msgData.create_user_id ?: "",
                        serviceMsgType = msgData.type ?: "",
                        source = msgData.source ?: "",
                    )
                    db?.withTransaction {
                        messageDao?.insertMessage(updatedUserMessage)
                        repository.saveMessageToDb(conversationId, updatedUserMessage, updatedUserMessage.type)
                    }
                }
            }

            // The flag is set after any event handled here, even one with neither reply nor
            // message data, so every later event is skipped.
            hasSentFinalMessage.element = true
        }
    }
}
