/*
 * Keeps a conversation's last-message preview and time in step with a new message by way of the
 * database's ConversationDao. When no database is given, both DAOs are null and saving does
 * nothing.
 */
package com.melnenix.liveai.chat.popup

import app.chat.ChatMessage
import com.melnenix.liveai.db.AppDatabase
import com.melnenix.liveai.db.dao.ChatMessageDao
import com.melnenix.liveai.db.dao.ConversationDao
import com.melnenix.liveai.db.entity.MessageType
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ChatMessageStore(
    val database: AppDatabase?,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * A view of Dispatchers.IO that runs at most one task at a time.
     */
    val scope: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
    val chatDao: ChatMessageDao? = database?.messageDao()
    val messageDao: ConversationDao? = database?.chatDao()

    /**
     * 更新会话
     */
    suspend fun saveMessage(conversationId: String, message: ChatMessageEntity, type: MessageType) {
        // The preview text comes from ChatMessage.getPreviewForType for the given type. The
        // entity's timestamp becomes the conversation's last-message time.
        messageDao?.updateLastMessage(
            conversationId,
            ChatMessage.getPreviewForType(type, message),
            message.timestamp
        )
    }


}
