/*
 * Sends a user message and streams the AI reply through a producer channel. It stores the user
 * message under a fresh id and emits it, then inserts and emits an AI placeholder row, hands both
 * rows to the repository's streaming reply and connects the SSE client. The producer then stays
 * open until its channel closes, which disconnects the client.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction

import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient

import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import app.chat.ChatMessage

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

// 真正发送消息的逻辑：流式接收模型
suspend fun ProducerScope<Result<ChatMessage>>.sendMessageFlow(
    repo: ChatRepository,
    message: ChatMessageEntity,
    aiMessage: ChatMessageEntity,
    conversationId: String,
    sseClient: EnhancedLifecycleAwareSSEClient,
    messageType: MessageType
) {
    // 1. 发送用户消息
    val userMessageId = "user_${System.currentTimeMillis()}"
    val userMessage = message.copy(id = userMessageId)

    // When repo.db is null the insert is skipped, but the message is still emitted.
    repo.db?.withTransaction {
        repo.sendMessageCoroutine(conversationId, userMessage, messageType)
    }
    send(Result.success(ChatMessage.factory.create(userMessage)))

    // 2. 插入占位的AI分身消息
    val aiMessageId = "ai_${System.currentTimeMillis()}"
    // The "user_" and "ai_" prefixes keep the two ids apart even if both timestamps fall in the
    // same millisecond.
    val tempAiMessage = aiMessage.copy(
        id = aiMessageId,
        timestamp = System.currentTimeMillis()
    )
    repo.db?.withTransaction {
        repo.messageDao?.insertMessage(tempAiMessage)
    }
    // trySend does not suspend; if the channel cannot take the value right away, the placeholder
    // is not emitted.
    trySend(Result.success(ChatMessage.factory.create(tempAiMessage)))

    // 3. 流式接收AI响应（封装到Repository）
    try {
        // This producer itself is passed in as the scope.
        repo.streamAiReply(
            conversationId = conversationId,
            userMessage = userMessage,
            aiMessage = tempAiMessage,
            sseClient = sseClient,
            scope = this@sendMessageFlow
        )

        // 4. 启动SSE连接
        sseClient.connect()

        // 5. 等待Flow关闭时断开连接
        awaitClose {
            // Runs once the channel is closed or the producer is cancelled.
            sseClient.disconnect()
        }
    } catch (e: Exception) {
        // 错误处理：更新消息状态为FAILED
        repo.db?.withTransaction {
            // The user message and the AI placeholder row are both marked FAILED.
            repo.messageDao?.updateMessageStatus(userMessageId, MessageStatus.FAILED)
            // Both rows are updated in one transaction before the error is emitted.
            repo.messageDao?.updateMessageStatus(aiMessageId, MessageStatus.FAILED)
        }
        send(Result.failure(e))
    }
}
