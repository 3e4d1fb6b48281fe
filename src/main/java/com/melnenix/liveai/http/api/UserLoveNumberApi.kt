/*
 * Takes no parameters; the answer's loveNumber comes as a nullable string, not a number.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The user's love count.
 */
class UserLoveNumberApi : IRequestApi {

    override fun getApi(): String {
        return "user/loveNumber"
    }

    data class Bean(
        val loveNumber: String? = null
    )
}
