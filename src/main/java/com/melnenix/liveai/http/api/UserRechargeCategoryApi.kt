package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The candy price of a paid feature: type "6" messages, "7" auto voice, "8" image sends, "9"
 * permanent memory, "10" memory slots.
 */
class UserRechargeCategoryApi : IRequestApi {

    private var type: String? = null

    fun setType(type: String?): UserRechargeCategoryApi {
        this.type = type
        return this
    }

    override fun getApi(): String {
        return "user_recharge/category"
    }

    /**
     * price in candy for count units lasting duration; balance is the user's candy.
     */
    data class Bean(
        val price: String? = null,
        val duration: String? = null,
        val count: String? = null,
        val balance: String? = null
    )
}
