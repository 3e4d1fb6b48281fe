package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Logs in with the carrier token of one-click verification; answers as LoginApi.Bean. The token
 * goes as verify_token, apart from the global session param token.
 */
class UserOneClickLoginApi : IRequestApi {

    private var verify_token: String? = null

    fun setToken(verify_token: String?): UserOneClickLoginApi {
        this.verify_token = verify_token
        return this
    }

    override fun getApi(): String {
        return "user/oneClickLogin"
    }
}
