package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Reads a text aloud with the large-model voice of a timbre.
 */
class AiLargeModelSpeechSynthesisListApi : IRequestApi {

    var text: String? = null

    var timbreId: String? = null

    override fun getApi(): String {
        return "ai/largeModelSpeechSynthesis"
    }

    data class Bean(
        val url: String? = null
    )
}
