package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the AI characters an author made; answers as SquareListApi.Bean.
 */
class AuthorGetAiListApi : IRequestApi {

    var id: String? = null

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "ai/authorAiList"
    }
}
