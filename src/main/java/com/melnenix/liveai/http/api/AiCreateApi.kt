package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Creates an AI character. Tags and role tags go as comma-joined names and ids.
 */
open class AiCreateApi : IRequestApi {

    var name: String? = null
    var sex: String? = null
    var introduction: String? = null
    var openRemark: String? = null
    var timbreId: String? = null
    var headImageBase: String? = null
    var bgImageBase: String? = null
    var headImageId: String? = null
    var bgImageId: String? = null
    var imageDesc: String? = null
    var paintingStyle: String? = null
    var settings: String? = null
    var tagIds: String? = null
    var tags: String? = null
    var roleTags: String? = null
    var roleTagIds: String? = null

    /** "0" lets everyone chat with the character, any other value keeps it private. */
    var authStatus: String? = null

    override fun getApi(): String {
        return "ai/create"
    }

    data class Bean(
        val id: String? = null
    )
}
