/*
 * Starts a new AI reply by storing a copy of the given message under a fresh id and emitting it.
 * It then hands this producer to the repository's streaming call and opens the SSE connection. The
 * flow stays open until its collector closes it, which disconnects the client. Setup errors mark
 * the stored message failed.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction
import app.chat.ChatMessage
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Result<ChatMessage>>.aiContinueChatFlow(
    aiMessage: ChatMessageEntity,
    repository: ChatRepository,
    conversationId: String,
    sseClient: EnhancedLifecycleAwareSSEClient
) {
    // Prefixing the clock milliseconds with ai_ gives the id that the failure branch later
    // updates.
    val aiMessageId = "ai_${System.currentTimeMillis()}"
    val initialAiMessage = aiMessage.copy(
        id = aiMessageId,
        timestamp = System.currentTimeMillis()
    )
    repository.db?.withTransaction {
        repository.messageDao?.insertMessage(initialAiMessage)
    }
    send(Result.success(ChatMessage.fromEntity(initialAiMessage)))

    try {
        val permanentSessionId = null
        repository.streamAiReply(
            conversationId,
            permanentSessionId,
            initialAiMessage,
            sseClient,
            this
        )
        sseClient.connect()
        // Keep the flow open until the collector cancels, then drop the SSE connection
        awaitClose {
            sseClient.disconnect()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        repository.db?.withTransaction {
            repository.messageDao?.updateMessageStatus(aiMessageId, MessageStatus.FAILED)
        }
        send(Result.failure(e))
    }
}
