/*
 * Finishes a streamed AI reply under the shared mutex. The first caller to find the shared flag
 * unset sets it and builds the final AI message from the buffered text with status SENT. It then
 * runs two separate transactions, one for the user message and one for the final AI message, and
 * sends the UI message. Every caller closes the channel.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction
import app.chat.ChatMessage as UiChatMessage
import com.melnenix.liveai.db.entity.ChatMessage
import com.melnenix.liveai.db.entity.MessageStatus
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

internal suspend fun finalMessageSaver(
    mutex: Mutex,
    hasSentFinalMessage: Ref.BooleanRef,
    initialAiMessage: ChatMessage,
    messageBuffer: StringBuilder,
    repository: ChatRepository,
    scope: SendChannel<Result<UiChatMessage>>,
    userMessageId: String,
    conversationId: String
) {
    // The mutex makes the flag check and set atomic against other handlers that share the same
    // flag and buffer.
    mutex.withLock {
        if (!hasSentFinalMessage.element) {
            hasSentFinalMessage.element = true
            // The buffer is read once here, so text appended after this point is not part of the
            // saved message.
            val finalAiMessage = initialAiMessage.copy(content = messageBuffer.toString(), status = MessageStatus.SENT)

            // 使用两个事务块来包裹所有挂起函数调用。
            repository.db?.withTransaction {
                MarkUserMessageSentContinuation(repository, userMessageId).execute()
            }
            repository.db?.withTransaction {
                SaveFinalMessageContinuation(repository, finalAiMessage, conversationId).execute()
            }

            // 在事务块外部发射最终 UI 状态。
            scope.trySend(Result.success(UiChatMessage.fromEntity(finalAiMessage)))
        }
        // The channel is closed even when the flag was already set, so every call ends the stream.
        scope.close()
    }
}
