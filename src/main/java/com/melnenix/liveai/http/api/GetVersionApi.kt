package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The newest app version; home sends platform "1", the about page type "2".
 */
class GetVersionApi : IRequestApi {

    var platform: String? = null

    var type: String? = null

    override fun getApi(): String {
        return "common_api/getVersion"
    }

    /**
     * forceUpdate "1" allows no skipping.
     */
    data class Bean(
        val versionCode: Int? = null,
        val title: String? = null,
        val forceUpdate: String? = null,
        val content: String? = null,
        val downloadUrl: String? = null
    )
}
