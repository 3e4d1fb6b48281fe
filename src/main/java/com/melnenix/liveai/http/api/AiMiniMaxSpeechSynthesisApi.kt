package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Reads a text aloud with a timbre: the profile page sends voiceId and model, the chat also
 * source.
 */
class AiMiniMaxSpeechSynthesisApi : IRequestApi {

    var text: String? = null

    var voiceId: String? = null

    var model: String? = null

    var source: String? = null

    override fun getApi(): String {
        return "ai/miniMaxSpeechSynthesis"
    }

    /**
     * data.audio holds the audio as text to write to a file, data.url a link to download it.
     */
    data class Bean(
        val data: Data? = null,
        val baseResp: BaseResp? = null
    )

    data class Data(
        val audio: String? = null,
        val url: String? = null
    )

    data class BaseResp(
        val statusCode: Int? = null,
        val statusMsg: String? = null
    )
}
