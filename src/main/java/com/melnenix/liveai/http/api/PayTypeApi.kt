package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The ways the user can pay.
 */
class PayTypeApi : IRequestApi {

    override fun getApi(): String {
        return "user_recharge/payTypes"
    }

    class Bean : ArrayList<BeanItem>()

    /**
     * payType 1 balance, 11 WeChat, 21 Alipay, 22 a web page.
     */
    data class BeanItem(
        val payType: Int? = null,
        val icon: String? = null,
        val name: String? = null
    )
}
