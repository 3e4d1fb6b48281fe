package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * A new picture captcha for the SMS code request.
 */
class ImageCaptchaApi : IRequestApi {

    override fun getApi(): String {
        return "user/imageCaptcha"
    }

    /**
     * image is the picture's URL or data URI.
     */
    data class Bean(
        val image: String? = null
    )
}
