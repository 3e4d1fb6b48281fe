package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Replaces the text of one memory entry.
 */
class MemoryUpdateApi : IRequestApi {

    var id: String? = null

    var content: String? = null

    override fun getApi(): String {
        return "memory/update"
    }
}
