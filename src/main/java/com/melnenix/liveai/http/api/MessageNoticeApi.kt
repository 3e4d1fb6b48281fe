package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the message list: system notices, comment interactions and chats.
 */
class MessageNoticeApi : IRequestApi {

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "message/notice"
    }

    class Bean(
        private val total: Int? = null,
        private val list: List<Data?>? = null
    ) {
        fun total(): Int? = total

        fun list(): List<Data?>? = list
    }

    /**
     * type "1" system, "2" interaction, "3" a chat with the AI character userId; topStatus "1"
     * pinned.
     */
    data class Data(
        private val type: String? = null,
        private val userId: String? = null,
        private val topStatus: String? = null,
        private val messageId: String? = null,
        val title: String? = null,
        val avatar: String? = null,
        val content: String? = null,
        val time: String? = null
    ) {
        fun type(): String? = type

        fun userId(): String? = userId

        fun topStatus(): String? = topStatus

        fun messageId(): String? = messageId
    }
}
