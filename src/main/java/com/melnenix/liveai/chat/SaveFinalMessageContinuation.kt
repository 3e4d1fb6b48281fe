/*
 * Stores a finished AI message by inserting it through the DAO, when one is present, and then
 * passing it to the repository's save for the given conversation.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity

class SaveFinalMessageContinuation(private val repository: ChatRepository, private val finalMessage: ChatMessageEntity, private val conversationId: String) {
    private val messageDao get() = repository.messageDao

    suspend fun execute() {
        messageDao?.insertMessage(finalMessage)
        repository.saveMessageToDb(conversationId, finalMessage, finalMessage.type)
    }
}
