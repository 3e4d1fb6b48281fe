package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Asks the AI character to say the given reply again.
 */
class AiReSayApi : IRequestApi {

    var id: String? = null

    var msgId: String? = null

    var type: String? = null

    override fun getApi(): String {
        return "ai/reSay"
    }

    /**
     * status 1 means a reply was made (list holds it), 0 that it failed.
     */
    data class Bean(
        val status: Int? = null,
        val list: List<String>? = null,
        val content: String? = null
    )
}
