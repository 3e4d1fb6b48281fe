package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the AI characters and plots the user follows; answers as MessageChatListApi.Bean.
 */
class MessageFollowListApi : IRequestApi {

    @JvmField
    var pageNum: Int? = null

    @JvmField
    var pageSize: Int? = null

    fun setPageNum(pageNum: Int?): MessageFollowListApi {
        this.pageNum = pageNum
        return this
    }

    fun setPageSize(pageSize: Int?): MessageFollowListApi {
        this.pageSize = pageSize
        return this
    }

    override fun getApi(): String {
        return "message/followList"
    }
}
