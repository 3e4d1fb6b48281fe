/*
 * Retries a failed message by building an SSE client from the retry intent. It sends the failed
 * message to the repository together with a new pending audio-and-text entity. Each result the
 * repository emits goes to the view model's message handler.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import java.lang.System
import com.melnenix.liveai.chat.ChatContract.ChatAction

/**
 * 文件角色：失败消息重试处理器。
 * 所属：chat 会话操作处理组件。
 */
class RetryMessageAction(
    private val intent: ChatAction.RetryFailedMessage,
    private val viewModel: ChatViewModel,
) {
    suspend fun run() {
        // If no client can be built from the intent, nothing is retried.
        val client = intent.toSseClient(
            builder = viewModel.messageFactory,
            lifecycleOwner = viewModel.lifecycleOwner
        ) ?: return

        // The new entity belongs to the current conversation, starts as PENDING, and is stamped
        // with the current time as its placeholder reply.
        viewModel.repository.retryMessage(
            viewModel.conversationId,
            intent.failedMessage,
            ChatMessageEntity(
                conversationId = viewModel.conversationId,
                type = MessageType.AUDIO_AND_TEXT,
                timestamp = System.currentTimeMillis(),
                status = MessageStatus.PENDING,
            ),
            client
        ).catch { _ ->

        }.collect {
            // Uses the same message handler as normal sends, so retried replies update the list in
            // the same way.
            viewModel.changeMessageCollect(it)
        }

    }
}
