package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The banners of the mine page.
 */
class BannersApi : IRequestApi {

    override fun getApi(): String {
        return "common_api/banners"
    }

    class Beans : ArrayList<BeansItem?>()

    /**
     * type 4 is the carousel, 2, 5 and 6 the fixed slots; jumpType 1 opens url, 2 the invite
     * page, 3 the daily sign-in.
     */
    data class BeansItem(
        val type: Int? = null,
        val imageUrl: String? = null,
        private val jumpType: Int? = null,
        private val title: String? = null,
        val url: String? = null
    ) {
        fun getJumpType(): Int? = jumpType

        fun getTitle(): String? = title
    }
}
