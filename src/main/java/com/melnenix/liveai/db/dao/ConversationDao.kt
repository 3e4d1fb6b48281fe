/*
 * Room data-access layer for the conversations table: lists conversations, replaces rows on
 * insert, updates a row's last-message preview and deletes rows.
 */
package com.melnenix.liveai.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import db.entity.Conversation
import kotlinx.coroutines.flow.Flow

@Dao
interface ConversationDao {
    /**
     * Newest conversation first, and the list is re-emitted on each table change.
     */
    @Query("SELECT * FROM conversations ORDER BY timestamp DESC")
    fun getAllConversations(): Flow<List<Conversation>>

    @Query("SELECT * FROM conversations WHERE id = :id")
    suspend fun getConversationById(id: String): Conversation?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConversation(conversation: Conversation)

    /**
     * Setting timestamp here moves the conversation up in getAllConversations. An unknown id
     * changes no row.
     */
    @Query("UPDATE conversations SET lastMessage = :content, timestamp = :timestamp WHERE id = :conversationId")
    suspend fun updateLastMessage(conversationId: String, content: String, timestamp: Long)

    @Query("DELETE FROM conversations")
    suspend fun deleteAllConversations()

    @Query("DELETE FROM conversations WHERE id = :id")
    suspend fun deleteConversation(id: String)
}
