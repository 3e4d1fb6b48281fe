package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Logs in with a phone number and its SMS code.
 */
class LoginApi : IRequestApi {

    private var account: String? = null
    private var password: String? = null

    fun setAccount(account: String?): LoginApi {
        this.account = account
        return this
    }

    fun setPassword(password: String?): LoginApi {
        this.password = password
        return this
    }

    override fun getApi(): String {
        return "user/login"
    }

    /**
     * token is the session token; register is 1 for an account made by this login.
     */
    data class Bean(
        @JvmField val token: String? = null,
        private val register: Int? = null
    ) {
        fun getToken(): String? = token

        fun getRegister(): Int? = register

        val registerState: Int? get() = register
    }
}
