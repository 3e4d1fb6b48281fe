package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Orders a candy package; orderId is the package id.
 */
class RechargeLoveApi : IRequestApi {

    var orderId: String? = null

    var payType: String? = null

    override fun getApi(): String {
        return "user_recharge/rechargeLove"
    }

    /**
     * The WeChat fields (prepayId to sign), orderInfo for Alipay or the pay page URL, and content,
     * the text shown when the balance paid at once.
     */
    data class Bean(
        val prepayId: String? = null,
        val appId: String? = null,
        val partnerId: String? = null,
        val packageValue: String? = null,
        val nonceStr: String? = null,
        val timeStamp: String? = null,
        val sign: String? = null,
        val orderInfo: String? = null,
        val content: String? = null
    )
}
