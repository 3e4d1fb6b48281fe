package com.melnenix.liveai.chat

import com.melnenix.liveai.db.entity.ChatMessage
import db.entity.Conversation
import com.melnenix.liveai.db.entity.MessageType

suspend fun ChatRepository.sendMessageCoroutine(
    conversationId: String,
    userMessage: ChatMessage,
    type: MessageType
) {
    // The conversation row is created first, with empty strings and the current time, so the user
    // message has a conversation to belong to.
    if (database().chatDao().getConversationById(conversationId) == null) {
        database().chatDao().insertConversation(
            Conversation(
                conversationId,
                "",
                "",
                System.currentTimeMillis()
            )
        )
    }

    // When messageDao() is null, the message is not stored but is still sent.
    messageDao()?.insertMessage(userMessage)
    sendMessageInternal(conversationId, userMessage, type)
}
