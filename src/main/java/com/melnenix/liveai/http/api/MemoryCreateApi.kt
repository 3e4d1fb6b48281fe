package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Adds a memory entry to an AI character; type "1" is written by hand, "2" taken from a chat message.
 */
class MemoryCreateApi : IRequestApi {

    var id: String? = null

    var type: String? = null

    var content: String? = null

    override fun getApi(): String {
        return "memory/create"
    }
}
