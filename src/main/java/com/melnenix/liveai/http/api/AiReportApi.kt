package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Reports an AI character: the value of the reason chosen and what the user wrote.
 */
class AiReportApi : IRequestApi {

    var id: String? = null

    var type: String? = null

    var content: String? = null

    override fun getApi(): String {
        return "ai/report"
    }
}
