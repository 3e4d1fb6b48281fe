/*
 * Error handler for the re-say stream. Its body is empty, so stream exceptions change nothing
 * here.
 */
package com.melnenix.liveai.chat

import app.chat.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

class AiReSayStreamErrorHandler() {
    suspend operator fun invoke(collector: FlowCollector<Result<ChatMessage>>, e: Throwable) {
        // 异常被忽略
    }
}
