package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the plots an author made; answers as SquareListApi.Bean.
 */
class AuthorGetPlotListApi : IRequestApi {

    var id: String? = null

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "plot/authorPlotList"
    }
}
