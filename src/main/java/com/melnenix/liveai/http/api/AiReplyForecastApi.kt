package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Suggests replies the user could send to an AI character.
 */
class AiReplyForecastApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "ai/replyForecast"
    }

    /**
     * status 1 means suggestions were made (in list), 0 that making them failed.
     */
    data class Bean(
        val status: Int? = null,
        val list: List<String>? = null
    ) {
        /** The suggestions as the inspiration list shows them. */
        val replyList: List<String>? get() = list
    }
}
