/*
 * Requests the auto-voice unlock; count is stored as a string by a setter that returns this, so
 * calls chain.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unlocks automatic voice playback with candy.
 */
class OpenAutoVoiceApi : IRequestApi {

    private var count: String? = null

    fun setCount(count: String?): OpenAutoVoiceApi {
        this.count = count
        return this
    }

    override fun getApi(): String {
        return "user_recharge/openAutoVoice"
    }
}
