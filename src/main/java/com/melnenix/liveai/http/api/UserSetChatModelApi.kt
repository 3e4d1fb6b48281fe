package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Selects the chat model the user talks with.
 */
class UserSetChatModelApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "user/setChatModel"
    }
}
