/*
 * Sends how many image sends to buy, as a string count set through a chained setter that returns
 * this.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Buys image sends with candy.
 */
class UserRechargeBuyImgSendNumberApi : IRequestApi {

    private var count: String? = null

    fun setCount(count: String?): UserRechargeBuyImgSendNumberApi {
        this.count = count
        return this
    }

    override fun getApi(): String {
        return "user_recharge/buyImgSendNumber"
    }
}
