/*
 * Fetches one plot by the id set through a chained setter; Bean returns the plot's name,
 * introduction and cover image through getter methods, since its fields are private.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The details of a plot.
 */
class PlotInfoApi : IRequestApi {

    private var id: String? = null

    fun setId(id: String?): PlotInfoApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "plot/info"
    }

    class Bean(
        private val name: String? = null,
        private val introduction: String? = null,
        private val cover_image: String? = null
    ) {
        fun getName(): String? = name

        fun getIntroduction(): String? = introduction

        /**
         * Exposes the snake_case field cover_image under a camel-case getter.
         */
        fun getCoverImage(): String? = cover_image
    }
}
