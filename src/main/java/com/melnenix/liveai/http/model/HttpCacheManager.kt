package com.melnenix.liveai.http.model

import com.hjq.gson.factory.GsonFactory
import com.hjq.http.request.HttpRequest
import com.tencent.mmkv.MMKV

/**
 * The EasyHttp answer cache: values and their write times in the default MMKV under the
 * "http_cache_" and "http_cache_time_" prefixes.
 */
object HttpCacheManager {

    private const val VALUE = "http_cache_"
    private const val TIME = "http_cache_time_"

    /**
     * The session token, the API path and the request's fields, so that users and arguments
     * never share an entry.
     */
    fun cacheKey(httpRequest: HttpRequest<*>): String {
        val api = httpRequest.getRequestApi()
        val token = MMKV.defaultMMKV().getString("kv_token", "")
        return token + "\n" + api.getApi() + "\n" + GsonFactory.getSingletonGson().toJson(api)
    }

    fun readValue(key: String): String? {
        return MMKV.defaultMMKV().getString(VALUE + key, null)
    }

    fun writeValue(key: String, value: String): Boolean {
        MMKV.defaultMMKV().putString(VALUE + key, value)
        return true
    }

    fun refreshTime(key: String, time: Long): Boolean {
        MMKV.defaultMMKV().putLong(TIME + key, time)
        return true
    }

    /**
     * True when the entry was written more than cacheTime ms ago.
     */
    fun isInvalid(key: String, cacheTime: Long): Boolean {
        val time = MMKV.defaultMMKV().getLong(TIME + key, 0L)
        return System.currentTimeMillis() - time > cacheTime
    }

    fun clear() {
        val kv = MMKV.defaultMMKV()
        kv.allKeys()?.filter { it.startsWith(VALUE) }?.forEach { kv.remove(it) }
    }
}
