package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Marks the messages from one source as read.
 */
class MessageReadApi : IRequestApi {

    var messageFrom: String? = null

    override fun getApi(): String {
        return "message/read"
    }
}
