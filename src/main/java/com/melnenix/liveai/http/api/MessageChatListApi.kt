package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the AI characters the user has talked with.
 */
class MessageChatListApi : IRequestApi {

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "message/chatList"
    }

    data class Bean(
        @JvmField val total: Int? = null,
        val list: List<Data>? = null
    ) {
        fun getTotal(): Int? = total

        fun getRecords(): List<Data>? = list
    }

    /**
     * A row: type 1 a plot, otherwise an AI character (roleId, aiId); top 1 pinned; status 1
     * unread.
     */
    data class Data(
        val id: String? = null,
        val roleId: String? = null,
        private val chatId: String? = null,
        private val aiId: String? = null,
        val top: Int? = null,
        val type: Int? = null,
        val avatarUrl: String? = null,
        val title: String? = null,
        val content: String? = null,
        val status: Int? = null
    ) {
        fun getChatId(): String? = chatId

        fun getAiId(): String? = aiId
    }
}
