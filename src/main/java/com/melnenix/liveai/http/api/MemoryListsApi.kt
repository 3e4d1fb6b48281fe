/*
 * Request for one page of an AI character's memory book; page and size choose the slice, and Bean
 * carries the total and the entries.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the memory book of an AI character.
 */
class MemoryListsApi : IRequestApi {

    var id: String? = null

    var page: Int? = null

    var size: Int? = null

    override fun getApi(): String {
        return "memory/lists"
    }

    class Bean(
        private val total: String? = null,
        private val list: List<Data>? = null
    ) {
        /**
         * The total arrives as text, not as a number.
         */
        fun getTotal(): String? = total

        fun getList(): List<Data>? = list
    }

    data class Data(
        val id: String? = null,
        val content: String? = null
    )
}
