package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unpins a conversation; the message list sends messageId, the talked list id.
 */
class MessageUnTopApi : IRequestApi {

    var messageId: String? = null

    var id: String? = null

    override fun getApi(): String {
        return "message/unTop"
    }
}
