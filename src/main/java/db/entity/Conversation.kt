package db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One chat with an AI character: the last message shown in lists, its time, and the local chat
 * background the user picked. The parameters follow the column order of ConversationDaoImpl.
 */
@Entity(tableName = "conversations")
data class Conversation(
    @PrimaryKey @ColumnInfo(name = "id") @get:JvmName("getIdAlias") val chatId: String,
    @get:JvmName("getTitleAlias") val title: String = "",
    @get:JvmName("getLastMessageAlias") val lastMessage: String = "",
    @ColumnInfo(name = "timestamp") @get:JvmName("getTimestampAlias") val lastMsgTime: Long = 0L,
    @get:JvmName("getUnreadCountAlias") val unreadCount: Int = 0,
    @get:JvmName("getChatLocalBgAlias") val chatLocalBg: String? = null
)
