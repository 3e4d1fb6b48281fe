package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys memory slots for an AI character with candy.
 */
class BuyMemorySlotApi : IRequestApi {

    private var count: String? = null
    private var ai_id: String? = null

    fun setCount(count: String?): BuyMemorySlotApi {
        this.count = count
        return this
    }

    fun setAiId(ai_id: String?): BuyMemorySlotApi {
        this.ai_id = ai_id
        return this
    }

    override fun getApi(): String {
        return "memory/buySlot"
    }

    /**
     * id is the new slot total.
     */
    data class Bean(
        val id: String? = null
    )
}
