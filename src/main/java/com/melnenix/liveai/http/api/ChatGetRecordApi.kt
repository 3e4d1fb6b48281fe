package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the stored chat with an AI character, older than last_message_id when it is set.
 */
class ChatGetRecordApi : IRequestApi {

    private var conversation_id: String? = null
    private var page: Int? = null
    private var page_size: Int? = null
    private var last_message_id: String? = null

    fun setConversationId(conversation_id: String?): ChatGetRecordApi {
        this.conversation_id = conversation_id
        return this
    }

    fun setPage(page: Int?): ChatGetRecordApi {
        this.page = page
        return this
    }

    fun setPageSize(page_size: Int?): ChatGetRecordApi {
        this.page_size = page_size
        return this
    }

    fun setLastMessageId(last_message_id: String?): ChatGetRecordApi {
        this.last_message_id = last_message_id
        return this
    }

    override fun getApi(): String {
        return "chat/getRecord"
    }

    /**
     * isEnd 1 means no older messages remain.
     */
    class Bean(
        private val list: List<Item?>? = null,
        private val isEnd: Int? = null
    ) {
        fun getList(): List<Item?>? = list

        fun getIsEnd(): Int? = isEnd
    }

    /**
     * messageType "1" text, "2"/"4" audio and text, "3" introduction, "5" notice, "6" tips;
     * contentType "2" image, "4" image and text. createTime is in seconds.
     */
    data class Item(
        @JvmField val msgId: String? = null,
        val messageType: String? = null,
        val contentType: String? = null,
        val content: String? = null,
        val contentBtn: String? = null,
        val nickName: String? = null,
        val expectedReadTime: String? = null,
        val readContent: String? = null,
        val url: String? = null,
        val imgWidth: String? = null,
        val imgHeight: String? = null,
        val createTime: Long? = null,
        val preview: String? = null,
        val suggested: String? = null
    ) {
        fun getMsgId(): String? = msgId
    }
}
