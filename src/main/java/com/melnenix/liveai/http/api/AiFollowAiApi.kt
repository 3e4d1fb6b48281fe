/*
 * Request that follows the AI character whose id is set before sending.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Follows an AI character.
 */
class AiFollowAiApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "ai/followAi"
    }
}
