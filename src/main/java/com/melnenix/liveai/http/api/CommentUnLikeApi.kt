package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Takes back a like of a comment; answers as CommentLikeApi.Bean.
 */
class CommentUnLikeApi : IRequestApi {

    var id: String? = null

    var commentId: String? = null

    override fun getApi(): String {
        return "comment/unLike"
    }
}
