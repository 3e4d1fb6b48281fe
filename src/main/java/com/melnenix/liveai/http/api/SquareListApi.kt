/*
 * Builds a paged, filterable request for the home-feed characters: each setter stores one
 * parameter and returns this, so calls chain, and Bean carries the total count and that page's
 * characters.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the AI characters of the home feed.
 */
class SquareListApi : IRequestApi {

    /**
     * All five start null; a caller sets only the ones it needs.
     */
    private var pageNum: Int? = null
    private var pageSize: Int? = null
    private var keyword: String? = null
    private var category: String? = null
    private var source: String? = null

    fun setPageNum(pageNum: Int?): SquareListApi {
        this.pageNum = pageNum
        return this
    }

    fun setPageSize(pageSize: Int?): SquareListApi {
        this.pageSize = pageSize
        return this
    }

    fun setKeyword(keyword: String?): SquareListApi {
        this.keyword = keyword
        return this
    }

    fun setCategory(category: String?): SquareListApi {
        this.category = category
        return this
    }

    fun setSource(source: String?): SquareListApi {
        this.source = source
        return this
    }

    override fun getApi(): String {
        return "ai/squareList"
    }

    /**
     * A page of AI characters; the author lists answer in the same shape.
     */
    data class Bean(
        @JvmField val total: Int = 0,
        @JvmField val list: List<AiInfoApi.Bean> = emptyList()
    ) {
        /**
         * Total and list default to 0 and empty, so a missing field never gives null; these
         * getters serve Java-style callers.
         */
        fun getTotal(): Int = total

        fun getList(): List<AiInfoApi.Bean> = list
    }
}
