package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Likes a comment: by id and commentId from the comment list, by targetContentId and type from
 * the interaction page.
 */
class CommentLikeApi : IRequestApi {

    var id: String? = null

    var commentId: String? = null

    var targetContentId: String? = null

    var type: String? = null

    override fun getApi(): String {
        return "comment/like"
    }

    data class Bean(
        val likeCount: String? = null
    )
}
