/*
 * Asks the server to upload an image from a URL, over a client copied from the shared one with
 * ten-minute connect, write and read timeouts.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class UrlUploadApi : IRequestApi, IRequestClient {

    override fun getApi(): String {
        return "common_api/urlUpload"
    }

    override fun getOkHttpClient(): OkHttpClient {
        EasyConfig.getInstance().client.newBuilder().let {
            it.readTimeout(600000, TimeUnit.MILLISECONDS);
            it.writeTimeout(600000, TimeUnit.MILLISECONDS);
            it.connectTimeout(600000, TimeUnit.MILLISECONDS);
            return it.build();
        }
    }

    private var image_url: String? = null

    fun setImageUrl(image_url: String?): UrlUploadApi {
        this.image_url = image_url
        return this
    }

    /**
     * The property and setImageUrl read and write the same image_url field, so the last write
     * wins.
     */
    var imageUrl: String?
        get() = image_url
        set(value) { image_url = value }

}
