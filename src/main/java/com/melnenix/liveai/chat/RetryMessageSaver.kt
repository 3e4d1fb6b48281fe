/*
 * Inserts the given AI message through messageDao, and is skipped when it is null.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.db.entity.ChatMessage

internal suspend fun retryMessageSaver(repository: ChatRepository, initialAiMessage: ChatMessage) {
    repository.messageDao?.insertMessage(initialAiMessage)
}
