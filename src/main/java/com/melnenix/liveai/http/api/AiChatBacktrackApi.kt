package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Rolls the conversation back to the given message.
 */
class AiChatBacktrackApi : IRequestApi {

    var id: String? = null

    var msgId: String? = null

    override fun getApi(): String {
        return "ai/chatBacktrack"
    }
}
