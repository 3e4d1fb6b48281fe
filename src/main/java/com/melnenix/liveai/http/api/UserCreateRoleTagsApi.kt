package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Creates a role tag of the user's own.
 */
class UserCreateRoleTagsApi : IRequestApi {

    var name: String? = null

    override fun getApi(): String {
        return "user/createRoleTags"
    }

    data class Bean(
        val id: String? = null
    )
}
