/*
 * Request description for fetching a card's image result by card_id. Bean holds the returned
 * image, image id and status.
 */
package com.melnenix.liveai.http.api

import androidx.compose.runtime.internal.StabilityInferred
import com.hjq.http.config.IRequestApi

/**
 *  ai名片 图片结果数据
 */

@StabilityInferred(parameters = 0)
class AiCardCardImageResultApi : IRequestApi {

    private var card_id: String? = null

    fun setCardId(card_id: String?): AiCardCardImageResultApi {
        this.card_id = card_id
        return this
    }


    override fun getApi(): String {
        return "ai_card/cardImageResult"
    }


    /**
     * Each field is nullable and has a default: empty strings, and status 0.
     */
    @StabilityInferred(parameters = 0)
    data class Bean(

        var fm_image: String? = "",

        var fm_image_id: String? = "",
        var status: Int? = 0,
    )

}
