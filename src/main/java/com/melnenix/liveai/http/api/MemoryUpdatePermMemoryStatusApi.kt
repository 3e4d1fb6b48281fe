/*
 * Request that turns an AI character's permanent memory on or off; both fields are private and
 * filled through chained setters that return the request.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Switches the permanent memory of an AI character on ("1") or off ("0").
 */
class MemoryUpdatePermMemoryStatusApi : IRequestApi {

    private var id: String? = null
    private var status: String? = null

    /**
     * Sets the character id and returns this, so the status can be chained next.
     */
    fun setId(id: String?): MemoryUpdatePermMemoryStatusApi {
        this.id = id
        return this
    }

    fun setStatus(status: String?): MemoryUpdatePermMemoryStatusApi {
        this.status = status
        return this
    }

    override fun getApi(): String {
        return "memory/updatePermMemoryStatus"
    }
}
