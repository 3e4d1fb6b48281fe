package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * What the share pages put on their posters and QR codes.
 */
class ShareUrlApi : IRequestApi {

    override fun getApi(): String {
        return "common_api/shareUrl"
    }

    data class Bean(
        val id: String? = null,
        val url: String? = null,
        val content: String? = null,
        val image: String? = null,
        val inviteCode: String? = null
    ) {
        /** The link to share, read under this name by the share pages. */
        @get:JvmName("shareUrl")
        val shareUrl: String? get() = url

        fun getShareUrl(): String? = url

        /** The share text. */
        fun getShareInfo(): String? = content
    }
}
