package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Saves who the user plays towards one AI character: nickname, sex and identity text.
 */
class AiUserIdentityApi : IRequestApi {

    var id: String? = null

    var nickname: String? = null

    var sex: String? = null

    var identity: String? = null

    override fun getApi(): String {
        return "ai/userIdentity"
    }
}
