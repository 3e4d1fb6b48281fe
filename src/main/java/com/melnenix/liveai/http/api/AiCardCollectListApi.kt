/*
 * Request description for fetching a collected-card list by ai_id. Bean is the returned list, and
 * BeanItem is one entry: count, head image, id, nickname and unit.
 */
package com.melnenix.liveai.http.api

import androidx.compose.runtime.internal.StabilityInferred
import com.hjq.http.config.IRequestApi
import java.util.ArrayList

/**
 *  获取AI名片列表
 */

@StabilityInferred(parameters = 0)
class AiCardCollectListApi : IRequestApi {


    private var ai_id: String? = null
    fun setAiId(ai_id: String?): AiCardCollectListApi {
        this.ai_id = ai_id
        return this
    }

    override fun getApi(): String {
        return "ai_card/collectList"
    }

    /**
     * A named subclass of ArrayList, so the list response has a concrete class to refer to.
     */
    @StabilityInferred(parameters = 0)
    class Bean : ArrayList<AiCardCollectListApi.BeanItem>()

    @StabilityInferred(parameters = 0)
    data class BeanItem(
        var count: Int? = 0,

        var head_image: String? = "",

        var id: Int? = 0,

        var nickname: String? = "",

        var unit: String? = "",
    )

}
