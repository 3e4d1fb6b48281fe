/*
 * Builds a request to "user/captcha" carrying type, mobile and image_captcha. Each is a public
 * field that also has a setter returning this for chaining.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

class GetCodeApi : IRequestApi {

    @JvmField var type: String? = null

    fun setType(type: String?): GetCodeApi {
        this.type = type
        return this
    }

    @JvmField var mobile: String? = null

    fun setMobile(mobile: String?): GetCodeApi {
        this.mobile = mobile
        return this
    }

    @JvmField var image_captcha: String? = null

    fun setImage_captcha(image_captcha: String?): GetCodeApi {
        this.image_captcha = image_captcha
        return this
    }

    override fun getApi(): String {
        return "user/captcha"
    }

}
