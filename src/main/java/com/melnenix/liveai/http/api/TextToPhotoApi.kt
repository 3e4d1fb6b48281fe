/*
 * Describes a text-to-image request for EasyHttp: getApi supplies the path, getOkHttpClient
 * lengthens the timeouts, and the chained setters fill the fields sent as parameters. The reply is
 * parsed into Bean, where AlgorithmBaseResp holds a status code and message next to the image
 * URLs.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class TextToPhotoApi : IRequestApi, IRequestClient {

    override fun getApi(): String {
        return "ai/textToPhoto"
    }

    /**
     * newBuilder copies the shared client, so the global client keeps its own timeouts. 600000 ms
     * is ten minutes each for connect, write and read.
     */
    override fun getOkHttpClient(): OkHttpClient {
        EasyConfig.getInstance().client.newBuilder().let {
            it.readTimeout(600000, TimeUnit.MILLISECONDS);
            it.writeTimeout(600000, TimeUnit.MILLISECONDS);
            it.connectTimeout(600000, TimeUnit.MILLISECONDS);
            return it.build();
        }
    }

    /**
     * Field names stay snake_case because they are used as the request parameter keys. Each setter
     * returns this so calls can be chained.
     */
    private var text: String? = null
    private var sex: String? = null
    private var painting_style: String? = null
    private var scale: String? = null

    fun setPaintingStyle(painting_style: String?): TextToPhotoApi {
        this.painting_style = painting_style
        return this
    }

    fun setScale(scale: String?): TextToPhotoApi {
        this.scale = scale
        return this
    }

    fun setSex(sex: String?): TextToPhotoApi {
        this.sex = sex
        return this
    }

    fun setText(text: String?): TextToPhotoApi {
        this.text = text
        return this
    }

    /** The prompt is the text the picture is drawn from. */
    fun setPrompt(prompt: String?): TextToPhotoApi = setText(prompt)

    data class Bean(
        val algorithm_base_resp: AlgorithmBaseResp,
        val binary_data_base64: List<Any>,
        val image_urls: List<String>,
        val pe_result: String,
        val predict_tags_result: String,
        val rephraser_result: String,
        val request_id: String
    ) {
        // Camel-case view of image_urls that returns the same list.
        val imageUrls: List<String>? get() = image_urls
    }

    data class AlgorithmBaseResp(
        val status_code: Int,
        val status_message: String
    )

}
