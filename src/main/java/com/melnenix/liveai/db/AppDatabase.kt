/*
 * Declares the Room database that stores conversations and chat messages at schema version 1,
 * without exporting the schema, and hands out one DAO for each table.
 */
package com.melnenix.liveai.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.melnenix.liveai.db.converters.MessageManagerConverter
import com.melnenix.liveai.db.dao.ChatMessageDao
import com.melnenix.liveai.db.dao.ConversationDao
import com.melnenix.liveai.db.entity.ChatMessage
import db.entity.Conversation

@Database(
    entities = [
        Conversation::class,
        ChatMessage::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room uses this converter for entity fields whose types it cannot store directly.
 */
@TypeConverters(MessageManagerConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): ChatMessageDao
    abstract fun chatDao(): ConversationDao
}
