package com.melnenix.liveai.http.api

import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Draws a picture from a reference image and a text, with the same ten-minute limits as
 * TextToPhotoApi; answers as TextToPhotoApi.Bean.
 */
class PhotoToPhotoApi : IRequestApi, IRequestClient {

    override fun getApi(): String {
        return "ai/photoToPhoto"
    }

    override fun getOkHttpClient(): OkHttpClient {
        EasyConfig.getInstance().client.newBuilder().let {
            it.readTimeout(600000, TimeUnit.MILLISECONDS)
            it.writeTimeout(600000, TimeUnit.MILLISECONDS)
            it.connectTimeout(600000, TimeUnit.MILLISECONDS)
            return it.build()
        }
    }

    private var text: String? = null
    private var sex: String? = null
    private var painting_style: String? = null
    private var image: String? = null

    fun setText(text: String?): PhotoToPhotoApi {
        this.text = text
        return this
    }

    /** The prompt is the text the picture is drawn from. */
    fun setPrompt(prompt: String?): PhotoToPhotoApi = setText(prompt)

    fun setSex(sex: String?): PhotoToPhotoApi {
        this.sex = sex
        return this
    }

    fun setPaintingStyle(painting_style: String?): PhotoToPhotoApi {
        this.painting_style = painting_style
        return this
    }

    fun setImage(image: String?): PhotoToPhotoApi {
        this.image = image
        return this
    }
}
