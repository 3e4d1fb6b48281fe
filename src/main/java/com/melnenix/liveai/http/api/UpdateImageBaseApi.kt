/*
 * Sends an image held as a string to the base upload path, using the shared client's default
 * timeouts.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

class UpdateImageBaseApi : IRequestApi {

    override fun getApi(): String {
        return "common_api/baseImageUpload"
    }

    private var image: String? = null

    fun setImage(image: String?): UpdateImageBaseApi {
        this.image = image
        return this
    }

}
