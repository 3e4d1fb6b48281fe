/*
 * Request that pins the comment named by commentId; id is sent alongside it.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Pins a comment.
 */
class CommentTopApi : IRequestApi {

    var id: String? = null

    var commentId: String? = null

    override fun getApi(): String {
        return "comment/top"
    }
}
