package com.melnenix.liveai.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.melnenix.liveai.db.converters.MessageManager

/**
 * One stored chat message, the user's or the AI's. The parameters follow the column order that
 * ChatMessageDaoImpl binds and reads; the getters it calls by an "Alias" name are renamed with
 * JvmName. A message built without an id gets its id when it is sent.
 */
@Entity(tableName = "chat_messages")
data class ChatMessage(
    @PrimaryKey @get:JvmName("getIdAlias") val id: String = "",
    @get:JvmName("getConversationIdAlias") val conversationId: String,
    val type: MessageType,
    @get:JvmName("getContentAlias") val content: String = "",
    @get:JvmName("getContentExtAlias") val contentExt: String = "",
    val timestamp: Long,
    val messageManager: MessageManager? = null,
    val messageCustomExtension: String? = null,
    val status: MessageStatus = MessageStatus.PENDING,
    @get:JvmName("getHasMoreAlias") val hasMore: Boolean = true,
    @get:JvmName("getCachedPageAlias") val cachedPage: Int = 0,
    val msgId: String = "",
    val role: String = "",
    @get:JvmName("getCreateUserIdAlias") val createUserId: String = "",
    val serviceMsgType: String = "",
    val source: String = ""
)
