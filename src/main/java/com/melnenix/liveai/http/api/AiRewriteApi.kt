package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Replaces the text of an AI reply with the user's own.
 */
class AiRewriteApi : IRequestApi {

    private var id: String? = null
    private var msg_id: String? = null
    private var type: String? = null
    private var content: String? = null

    fun setId(id: String?): AiRewriteApi {
        this.id = id
        return this
    }

    fun setMsgId(msg_id: String?): AiRewriteApi {
        this.msg_id = msg_id
        return this
    }

    fun setType(type: String?): AiRewriteApi {
        this.type = type
        return this
    }

    fun setContent(content: String?): AiRewriteApi {
        this.content = content
        return this
    }

    override fun getApi(): String {
        return "ai/rewrite"
    }

    /**
     * The stored text, and for a spoken reply its new audio and duration text.
     */
    data class Bean(
        val content: String? = null,
        val audioUrl: String? = null,
        val text: String? = null
    )
}
