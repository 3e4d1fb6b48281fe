package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Restarts the conversation with an AI character.
 */
class AiRestartApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "ai/restart"
    }
}
