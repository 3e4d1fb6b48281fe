package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes one of the user's own role tags.
 */
class UserDeleteRoleTagsApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "user/deleteRoleTags"
    }
}
