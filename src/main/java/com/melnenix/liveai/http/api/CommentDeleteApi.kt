/*
 * Request that deletes the comment whose commentId is set before sending.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Deletes a comment.
 */
class CommentDeleteApi : IRequestApi {

    var commentId: String? = null

    override fun getApi(): String {
        return "comment/delete"
    }
}
