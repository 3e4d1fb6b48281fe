/*
 * Marks a stored message FAILED by id, and is skipped when messageDao is null.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.db.entity.MessageStatus

internal suspend fun markMessageFailed(repository: ChatRepository, userMessageId: String) {
    repository.messageDao?.updateMessageStatus(userMessageId, MessageStatus.FAILED)
}
