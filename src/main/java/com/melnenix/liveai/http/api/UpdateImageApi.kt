/*
 * Uploads a local file to the common upload path using a client with ten-minute timeouts. Callers
 * set the file and can also set the type and use type, which start as "1" and "0". The reply Bean
 * gives a resource id and two URLs and is Parcelable.
 */
package com.melnenix.liveai.http.api

import android.os.Parcelable
import com.hjq.http.EasyConfig
import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestClient
import kotlinx.parcelize.Parcelize
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class UpdateImageApi : IRequestApi, IRequestClient {

    override fun getApi(): String {
        return "common_api/fileUpload"
    }

    override fun getOkHttpClient(): OkHttpClient {
        EasyConfig.getInstance().client.newBuilder().let {
            it.readTimeout(600000, TimeUnit.MILLISECONDS);
            it.writeTimeout(600000, TimeUnit.MILLISECONDS);
            it.connectTimeout(600000, TimeUnit.MILLISECONDS);
            return it.build();
        }
    }

    /**
     * These defaults hold unless a setter overrides them. Passing null to setType or setUseType
     * replaces the default with null.
     */
    private var type: String? = "1"
    @JvmField var file: File? = null
    private var use_type: String? = "0"

    fun setFile(file: File?): UpdateImageApi {
        this.file = file
        return this
    }

    fun setType(type: String?): UpdateImageApi {
        this.type = type
        return this
    }

    fun setUseType(use_type: String?): UpdateImageApi {
        this.use_type = use_type
        return this
    }

    @Parcelize
    data class Bean(
        val resource_id: String,
        val base_url: String,
        val show_url: String
    ) : Parcelable {
        val resourceId: String get() = resource_id
        val baseUrl: String get() = base_url
        val showUrl: String get() = show_url
    }

}
