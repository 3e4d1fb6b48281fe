/*
 * Request that unpins the comment named by commentId, with the same two fields as CommentTopApi.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Unpins a comment.
 */
class CommentUnTopApi : IRequestApi {

    var id: String? = null

    var commentId: String? = null

    override fun getApi(): String {
        return "comment/unTop"
    }
}
