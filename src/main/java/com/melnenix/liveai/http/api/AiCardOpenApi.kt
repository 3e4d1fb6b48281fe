package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Opens an AI card; only its answer is kept, by SaveDataHelper.putAiCard.
 */
class AiCardOpenApi : IRequestApi {

    override fun getApi(): String {
        return "ai_card/open"
    }

    data class Bean(
        val id: String? = null,
        val fm_image: String? = null
    )
}
