package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Updates the user's push registration id, or binds the code of the user who invited them, or
 * sets the profile fields given (a null field is not sent).
 */
class UserUpdateApi : IRequestApi {

    var registrationId: String? = null

    var inviteCode: String? = null

    var nickname: String? = null

    var avatar: String? = null

    var signature: String? = null

    override fun getApi(): String {
        return "user/update"
    }
}
