/*
 * Requests a code sent to an e-mail address; email and type are stored by chained setters that
 * return this, and type is sent as given.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Sends a login code to an e-mail address.
 */
class UserEmailCaptchaApi : IRequestApi {

    private var email: String? = null
    private var type: String? = null

    fun setEmail(email: String?): UserEmailCaptchaApi {
        this.email = email
        return this
    }

    fun setType(type: String?): UserEmailCaptchaApi {
        this.type = type
        return this
    }

    override fun getApi(): String {
        return "user/emailCaptcha"
    }
}
