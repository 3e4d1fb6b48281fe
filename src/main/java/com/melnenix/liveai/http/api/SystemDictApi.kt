package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The dictionary groups named in parentCodes (comma-joined).
 */
class SystemDictApi : IRequestApi {

    var parentCodes: String? = null

    override fun getApi(): String {
        return "common_api/systemDict"
    }

    class Beans : ArrayList<BeanItem>()

    data class BeanItem(
        val name: String? = null,
        val items: List<Data> = emptyList()
    )

    /**
     * One entry; url is the picture of a painting style.
     */
    data class Data(
        val id: String? = null,
        val name: String? = null,
        val value: String? = null,
        val url: String? = null
    ) {
        /** The text the selection lists show. */
        val label: String? get() = name
    }
}
