/*
 * Marks the stored user message as SENT by its id; execute returns null without writing when the
 * DAO is null.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.db.entity.MessageStatus

class MarkUserMessageSentContinuation(private val repository: ChatRepository, private val userMessageId: String) {
    private val messageDao get() = repository.messageDao

    suspend fun execute(): Unit? = messageDao?.updateMessageStatus(userMessageId, MessageStatus.SENT)
}
