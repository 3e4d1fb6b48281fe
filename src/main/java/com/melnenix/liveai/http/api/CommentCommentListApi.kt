package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the user's comment interactions; type "0" all, "1" received, "2" sent, "3" likes
 * received.
 */
class CommentCommentListApi : IRequestApi {

    var type: String? = null

    var pageNo: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "comment/commentList"
    }

    data class Bean(
        val total: Int? = null,
        val records: List<Data>? = null
    )

    /**
     * messageType 1 a reply, 2 a comment, 3 a like; isLike 1 once the user liked the comment.
     */
    data class Data(
        val digitalHumanId: String? = null,
        val digitalHumanName: String? = null,
        val targetContentId: String? = null,
        val targetType: String? = null,
        val userId: String? = null,
        val avatar: String? = null,
        val name: String? = null,
        val content: String? = null,
        val fallbackContent: String? = null,
        val image: String? = null,
        val time: String? = null,
        val messageType: Int? = null,
        val isLike: Int? = null
    ) {
        /** The like state as the row shows it. */
        val likeStatus: Int? get() = isLike
    }
}
