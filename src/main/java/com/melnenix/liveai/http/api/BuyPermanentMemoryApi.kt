/*
 * Request that buys permanent memory for one AI character with candy; both fields are filled
 * through chained setters that each return the request.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys permanent memory for an AI character with candy.
 */
class BuyPermanentMemoryApi : IRequestApi {

    /**
     * Private, so only the setters below can fill it.
     */
    private var count: String? = null
    private var ai_id: String? = null

    fun setCount(count: String?): BuyPermanentMemoryApi {
        this.count = count
        return this
    }

    fun setAiId(ai_id: String?): BuyPermanentMemoryApi {
        this.ai_id = ai_id
        return this
    }

    override fun getApi(): String {
        return "memory/buyPermanent"
    }
}
