/*
 * Room data-access layer for the chat_messages table. Most reads and deletes are scoped by
 * conversationId, and the Flow queries re-emit whenever Room sees that table change.
 * insertMessagesInTransaction splits a list into 500-row chunks for insertMessages, all inside one
 * outer transaction. The anchor deletions look up the anchor's timestamp with a subquery. If no
 * row has that id, the comparison with NULL matches nothing, so they return 0. Rows sharing the
 * anchor's exact timestamp survive deleteMessagesAfter but are removed by
 * deleteMessagesFromAnchor.
 */
package com.melnenix.liveai.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.melnenix.liveai.db.entity.ChatMessage
import com.melnenix.liveai.db.entity.MessageStatus
import kotlinx.coroutines.flow.Flow

/**
 * In getMessagesBeforeTimestamp the default cutoff is taken at call time and results come newest
 * first. To load an older page, pass the smallest timestamp of the previous page. Because the
 * comparison is strict (<), other messages with exactly that timestamp are skipped at the
 * boundary.
 */
@Dao
interface ChatMessageDao {
    // 插入消息（冲突时替换）
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ChatMessage)

    //  msgId查询
    @Query("\n        SELECT * FROM chat_messages \n        WHERE conversationId = :conversationId \n        AND msgId = :msgId\n        LIMIT 1\n    ")
    suspend fun getMessageByMsgId(conversationId: String, msgId: String): ChatMessage?

    // 删除特定消息
    @Query("\n        DELETE FROM chat_messages \n        WHERE conversationId = :conversationId \n        AND id = :messageId\n    ")
    suspend fun deleteConversationMessage(conversationId: String, messageId: String): Int

    /**
     * Oldest first, and the whole list is re-emitted on every change to chat_messages, not only
     * changes in this conversation.
     */
    @Query("SELECT * FROM chat_messages WHERE conversationId = :conversationId ORDER BY timestamp ASC")
    fun observeMessages(conversationId: String): Flow<List<ChatMessage>>

    /**
     * Rewrites the stored row with this message's id; an id with no row changes nothing.
     */
    @Update
    suspend fun updateMessage(message: ChatMessage)

    // 消息发送状态更新
    @Query("UPDATE chat_messages SET status = :status WHERE id = :messageId")
    suspend fun updateMessageStatus(messageId: String, status: MessageStatus)

    // 带事务的批量插入方法
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @JvmSuppressWildcards
    suspend fun insertMessages(messages: List<ChatMessage>)

    // 分页查询（早于指定时间戳的消息，按时间倒序）
    @Query("\n        SELECT * FROM chat_messages \n        WHERE conversationId = :conversationId \n        AND timestamp < :beforeTimestamp  \n        ORDER BY timestamp DESC \n        LIMIT :limit\n    ")
    fun getMessagesBeforeTimestamp(
        conversationId: String,
        beforeTimestamp: Long = System.currentTimeMillis(),
        limit: Int
    ): Flow<List<ChatMessage>>

    // 删除指定会话消息
    @Query("DELETE FROM chat_messages WHERE conversationId = :conversationId")
    suspend fun deleteMessagesByConversation(conversationId: String)

    /**
     * Matches on id alone, unlike deleteConversationMessage, which also requires the conversation
     * to match.
     */
    @Query("DELETE FROM chat_messages WHERE id = :messageId")
    suspend fun deleteMessage(messageId: String)

    // 删除所有消息
    @Query("DELETE FROM chat_messages")
    suspend fun deleteAllMessages()


    // 分页查询（按偏移量）
    @Query("\n        SELECT * FROM chat_messages \n        WHERE conversationId = :conversationId \n        ORDER BY timestamp ASC \n        LIMIT :pageSize OFFSET :offset\n    ")
    fun getMessagesPageByOffset(
        conversationId: String,
        offset: Int,
        pageSize: Int
    ): Flow<List<ChatMessage>>

    /**
     * Pairs with getMessagesPageByOffset. For example, 1201 messages with pageSize 50 give 25
     * pages, and the last page has offset 1200 and holds one row.
     */
    @Query("SELECT COUNT(*) FROM chat_messages WHERE conversationId = :conversationId")
    suspend fun countMessages(conversationId: String): Int


    // 基于 消息id 物理删除其后的所有消息
    @Query("\n        DELETE FROM chat_messages \n        WHERE conversationId = :conversationId \n        AND timestamp > (SELECT timestamp FROM chat_messages WHERE id = :anchorId LIMIT 1)\n    ")
    suspend fun deleteMessagesAfter(conversationId: String, anchorId: String): Int


    // 基于 消息id 物理删除其及其之后的所有消息
    @Query("\n        DELETE FROM chat_messages \n        WHERE conversationId = :conversationId \n        AND timestamp >= (SELECT timestamp FROM chat_messages WHERE id = :anchorId LIMIT 1)\n    ")
    suspend fun deleteMessagesFromAnchor(conversationId: String, anchorId: String): Int


    // 根据消息id查询消息
    @Query("\n        SELECT * FROM chat_messages \n        WHERE conversationId = :conversationId \n        AND id = :messageId\n        LIMIT 1\n    ")
    suspend fun getMessageById(conversationId: String, messageId: String): ChatMessage?

    // 分批批量插入，每批 500 条
    @Transaction
    suspend fun insertMessagesInTransaction(messages: List<ChatMessage>) {
        // For 1201 messages this makes chunks of 500, 500 and 201, so insertMessages runs three
        // times. An empty list makes no calls.
        messages.chunked(500).forEach { chunk ->
            insertMessages(chunk)
        }
    }
}
