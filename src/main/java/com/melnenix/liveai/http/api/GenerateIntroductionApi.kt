/*
 * Builds a request to "ai/generateIntroduction" from optional sex, tags and nickname values, and
 * Bean holds the introduction text that comes back.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

class GenerateIntroductionApi : IRequestApi {
    private var sex: String? = null

    /**
     * Each setter returns this, so the three values can be chained in any order before the request
     * is sent.
     */
    fun setSex(sex: String?): GenerateIntroductionApi {
        this.sex = sex
        return this
    }

    private var tags: String? = null

    fun setTags(tags: String?): GenerateIntroductionApi {
        this.tags = tags
        return this
    }

    private var nickname: String? = null

    fun setNickname(nickname: String?): GenerateIntroductionApi {
        this.nickname = nickname
        return this
    }

    override fun getApi(): String {
        return "ai/generateIntroduction"
    }

    data class Bean(
        val introduction: String
    )
}
