package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Real-name verification: the user's legal name and identity card number.
 */
class UserRealNameAuthApi : IRequestApi {

    var realName: String? = null

    var idCard: String? = null

    override fun getApi(): String {
        return "user/realNameAuth"
    }
}
