package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes one of the user's own AI characters.
 */
class AiRemoveApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "ai/remove"
    }
}
