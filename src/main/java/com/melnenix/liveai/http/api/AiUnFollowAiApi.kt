/*
 * Request that unfollows the AI character named by id.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unfollows an AI character.
 */
class AiUnFollowAiApi : IRequestApi {

    var id: String? = null

    /**
     * Sets id and returns this, so the call can be chained.
     */
    fun setAiId(id: String?): AiUnFollowAiApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "ai/unFollowAi"
    }
}
