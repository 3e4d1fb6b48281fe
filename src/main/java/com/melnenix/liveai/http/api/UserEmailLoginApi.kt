package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Logs in with an e-mail address and its code; answers as LoginApi.Bean.
 */
class UserEmailLoginApi : IRequestApi {

    private var account: String? = null
    private var password: String? = null

    fun setAccount(account: String?): UserEmailLoginApi {
        this.account = account
        return this
    }

    fun setPassword(password: String?): UserEmailLoginApi {
        this.password = password
        return this
    }

    override fun getApi(): String {
        return "user/emailLogin"
    }
}
