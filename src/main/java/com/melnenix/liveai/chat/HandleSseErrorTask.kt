/*
 * Turns a failed SSE exchange into the final state of the stream. It takes an error code and
 * message from the raw error payload and from the thrown exception, and marks the user message and
 * the initial AI message as FAILED. It then sends both failed messages and a failure result to the
 * producer channel and closes the channel with an SseException. The whole sequence runs while
 * holding the mutex that is passed in.
 */
package com.melnenix.liveai.chat

import androidx.room.withTransaction
import app.chat.ChatMessage
import com.melnenix.liveai.sse.SseException
import com.melnenix.liveai.db.entity.MessageStatus
import java.net.SocketTimeoutException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// 处理错误数据
class HandleSseErrorTask(
    private val mutex: Mutex,
    // 错误数据
    private val data: String?,
    // 异常数据
    private val throwable: Throwable?,
    // 用户消息
    private val userMessage: com.melnenix.liveai.db.entity.ChatMessage?,
    // 聊天存储库
    private val repository: com.melnenix.liveai.chat.ChatRepository,
    // 初始 AI 消息
    private val initialAiMessage: com.melnenix.liveai.db.entity.ChatMessage,
    private val scope: ProducerScope<Result<ChatMessage>>,
    private val userMessageId: String,
    private val aiMessageId: String,
    // 回调
    private val callback: (hasSentFinalMessage: Boolean) -> Unit
) {
    suspend operator fun invoke() {
        mutex.withLock {
            // The code stays an empty string when data is null or empty, and the message then
            // keeps the default failure text.
            var code: String? = ""
            // 默认错误消息
            var message: String? = "回复失败!"

            // 解析错误信息
            if (!data.isNullOrEmpty()) {
                val sseError = app.chat.ChatMessage.factory.parse(data)
                code = sseError.code?.toString()
                message = sseError.message
            }

            // The exception's message overrides any message parsed from data: a
            // SocketTimeoutException gets a fixed timeout text, and other exceptions use their own
            // message, which may be null.
            if (throwable != null) {
                message = if (throwable is SocketTimeoutException) {
                    "服务器连接超时"
                } else {
                    throwable.message
                }
            }
            // This FAILED copy is only sent to the stream; the database row is updated below
            // through markMessageFailed with userMessageId.
            if (userMessage != null) {
                val data = userMessage.copy(status = MessageStatus.FAILED)
                data?.let {
                    scope.trySend(
                        Result.success(ChatMessage.factory.toAppMessage(it))
                    )
                }
            }

            // If repository.db is null, both database writes are skipped, but the stream still
            // receives the failed messages and is closed.
            repository.db?.withTransaction {
                // 修改发送消息状态
                markMessageFailed(
                    repository, userMessageId
                )
            }

            // 标记当前消息失败
            val failedMessage = initialAiMessage.copy(status = MessageStatus.FAILED)
            repository.db?.withTransaction {
                retryMessageSaver(
                    repository, failedMessage
                )
            }
            // These sends must come before close, because trySend no longer delivers once the
            // channel is closed.
            scope.trySend(
                Result.success(ChatMessage.factory.toAppMessage(failedMessage))
            )
            scope.trySend(
                Result.failure(SseException(code, message, userMessageId, aiMessageId))
            )
            // Closing with the same code and message lets collectors that only watch for the close
            // still see the error.
            scope.close(SseException(code, message, userMessageId, aiMessageId))

            // Always reports true, since the channel has just been closed.
            callback.invoke(true)

        }
    }
}
