package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi
import com.melnenix.liveai.bean.SystemMessagesBean

/**
 * One page of the system notices of the user.
 */
class MessageSystemListApi : IRequestApi {

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "message/systemList"
    }

    data class Bean(
        val total: Int? = null,
        val list: List<SystemMessagesBean>? = null
    )
}
