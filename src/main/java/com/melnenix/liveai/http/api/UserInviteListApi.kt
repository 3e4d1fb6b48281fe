/*
 * Requests one page of invited users by pageNum and pageSize; Bean gives the total and a list
 * whose entries may be null, each with nickname, avatar and time.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the users this user invited.
 */
class UserInviteListApi : IRequestApi {

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "user/inviteList"
    }

    data class Bean(
        val total: Int? = null,
        val list: List<Data?>? = null
    )

    data class Data(
        val nickname: String? = null,
        val avatar: String? = null,
        val time: String? = null
    )
}
