/*
 * Streams an AI reply into an existing placeholder message and keeps the producer open while the
 * server-sent-event connection delivers it. The placeholder is first emitted empty and PENDING,
 * then handed with this producer to the repository before connecting.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction
import app.chat.ChatMessage
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import com.melnenix.liveai.db.entity.MessageStatus
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend inline fun ProducerScope<Result<ChatMessage>>.streamAiReply(
    aiMessage: ChatMessage,
    chatRepository: ChatRepository,
    conversationId: String,
    sseClient: EnhancedLifecycleAwareSSEClient,
) {
    val placeholderId = aiMessage.id
    // If no stored placeholder exists, the function returns without emitting anything.
    val placeholder: ChatMessageEntity =
        chatRepository.messageDao?.getMessageById(conversationId, placeholderId) ?: return
    val progressive =
        placeholder.copy(content = "", status = MessageStatus.PENDING)
    trySend(Result.success(ChatMessage.fromEntity(progressive)))
    try {
        chatRepository.streamAiReply(
            conversationId,
            null,
            progressive,
            sseClient,
            this,
        )
        sseClient.connect()
        // Suspends until the channel closes, then disconnects the client.
        awaitClose { sseClient.disconnect() }
    } catch (cause: Exception) {
        // On failure, the stored placeholder is marked FAILED before the error is emitted.
        chatRepository.db?.withTransaction {
            chatRepository.messageDao?.updateMessageStatus(placeholderId, MessageStatus.FAILED)
        }
        send(Result.failure(cause))
    }
}
