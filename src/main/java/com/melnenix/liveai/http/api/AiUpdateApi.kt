package com.melnenix.liveai.http.api

/**
 * Edits an AI character with the same fields as AiCreateApi; answers as AiCreateApi.Bean.
 */
class AiUpdateApi : AiCreateApi() {

    var id: String? = null

    override fun getApi(): String {
        return "ai/update"
    }
}
