package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Signs the user in for today.
 */
class SignSignInApi : IRequestApi {

    override fun getApi(): String {
        return "sign/signIn"
    }
}
