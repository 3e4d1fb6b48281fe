/*
 * Sends only the plot id; no answer type is declared here.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unfollows a plot.
 */
class PlotUnFollowApi : IRequestApi {

    var id: String? = null

    override fun getApi(): String {
        return "plot/unFollow"
    }
}
