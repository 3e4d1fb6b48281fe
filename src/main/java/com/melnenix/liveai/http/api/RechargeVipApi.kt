package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Orders a membership package; orderId is the package id. Answers as RechargeLoveApi.Bean.
 */
class RechargeVipApi : IRequestApi {

    var orderId: String? = null

    var payType: String? = null

    override fun getApi(): String {
        return "user_recharge/rechargeVip"
    }
}
