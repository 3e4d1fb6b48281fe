package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the replies under a top-level comment.
 */
class CommentChildApi : IRequestApi {

    var parentId: String? = null

    var page: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "comment/childList"
    }

    data class Bean(
        val list: List<CommentFirstApi.Child>? = null,
        val totalCount: Int? = null
    )
}
