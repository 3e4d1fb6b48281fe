/*
 * Request that deletes one memory entry, named by the id set before sending.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes one memory entry.
 */
class MemoryDeleteApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "memory/delete"
    }
}
