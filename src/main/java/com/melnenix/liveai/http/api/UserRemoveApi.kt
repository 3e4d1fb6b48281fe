/*
 * Carries no parameters; the path alone names the account deletion.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes the user's account.
 */
class UserRemoveApi : IRequestApi {

    override fun getApi(): String {
        return "user/remove"
    }
}
