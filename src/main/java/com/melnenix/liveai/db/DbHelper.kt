/*
 * Keeps at most one Room database open, bound to the user id it was opened for. Each user gets a
 * separate file named from a signature of a salt joined with that id. DAO getters return null
 * until a database is opened or after it is closed. The helpers below read or write a
 * conversation's local background, and the callback variants run them in coroutines.
 */
package com.melnenix.liveai.db

import androidx.room.Room
import com.melnenix.liveai.app.AppApplication
import app.ui.helper.AppConfig
import com.melnenix.liveai.db.dao.ChatMessageDao
import com.melnenix.liveai.db.dao.ConversationDao
import db.entity.Conversation
import com.melnenix.liveai.util.StringSigner
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object DbHelper {

    private var currentUserId: String? = null
    private var database: AppDatabase? = null

    fun openUserDatabase(userid: String?) {
        if (database != null) {
            // The same user keeps the open instance; a different user closes it first, so two user
            // files are never open together.
            if (currentUserId == userid) return
            else closeDatabase()
        }
        currentUserId = userid
        database = Room.databaseBuilder(
            AppApplication.appContext,
            AppDatabase::class.java,
            "im_${StringSigner.sign(AppConfig.getSignSalt() + userid)}.db"
        )
            .allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
    }

    fun getMessageDao(): ChatMessageDao? {
        return database?.messageDao()
    }


    fun getChatDao(): ConversationDao? {
        return database?.chatDao()
    }


    fun getDatabase(): AppDatabase? {
        return database
    }

    fun closeDatabase() {
        database?.close()
        database = null
        currentUserId = null
    }

    suspend fun updateChatLocalBg(conversationId: String, localBg: String): Boolean {
        val dao = getChatDao() ?: return false
        val conversation = dao.getConversationById(conversationId)
        if (conversation != null) {
              // An existing row keeps all of its other fields; only the background value changes.
              dao.insertConversation(conversation.copy(chatLocalBg = localBg))
        } else {
            // 创建新记录
            dao.insertConversation(Conversation(
                chatId = conversationId,
                lastMsgTime = System.currentTimeMillis(),
                chatLocalBg = localBg
            ))
        }
        // The method returns false only when no database is open.
        return true
    }

    suspend fun getImageBg(conversationId: String): String? {
        val conversation = getChatDao()?.getConversationById(conversationId)
        return conversation?.chatLocalBg
    }

    fun saveChatBg(
        conversationId: String,
        localBg: String,
        callback: (Boolean) -> Unit
    ) {
        // MainScope dispatches on the main thread, so the callback also runs there, and each call
        // starts a new scope.
        MainScope().launch {
            val res = updateChatLocalBg(conversationId, localBg)
            callback(res)
        }
    }

    fun getChatBg(conversationId: String, callback: (String?) -> Unit) {
        MainScope().launch {
            val res = getImageBg(conversationId)
            callback(res)
        }
    }


}
