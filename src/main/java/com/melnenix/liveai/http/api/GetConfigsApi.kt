/*
 * Builds a request to "common_api/getConfigs" filtered by keys, and it is answered from a cached
 * response first when one exists. The reply is a list of named groups, each holding config entries
 * with a code, title, type and value.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestCache
import com.hjq.http.model.CacheMode

import java.util.concurrent.TimeUnit

class GetConfigsApi : IRequestApi, IRequestCache {

    @JvmField var keys: String? = null

    fun setKeys(keys: String?): GetConfigsApi {
        this.keys = keys
        return this
    }

    override fun getApi(): String {
        return "common_api/getConfigs"
    }

    override fun getCacheMode(): CacheMode {
        return CacheMode.USE_CACHE_FIRST
    }

    /**
     * One day in milliseconds, 86,400,000, is how long a cached response is kept.
     */
    override fun getCacheTime(): Long {
        return TimeUnit.DAYS.toMillis(1)
    }

    class Bean : java.util.ArrayList<BeanItem>()

    data class BeanItem(
        var `data`: List<Data>? = listOf(),
        var id: Int? = 0,
        var name: String? = ""
    )

    data class Data(
        var code: String? = "",
        var config_id: Int? = 0,
        var title: String? = "",
        var type: String? = "",
        var value: String? = ""
    )
}
