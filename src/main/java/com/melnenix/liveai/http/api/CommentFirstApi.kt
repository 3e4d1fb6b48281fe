package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the top-level comments on an AI character, each with its first replies.
 */
class CommentFirstApi : IRequestApi {

    var id: String? = null

    var liveId: String? = null

    var page: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "comment/firstList"
    }

    /**
     * A top-level comment or a reply, as the comment list holds them.
     */
    interface ICommentEntity

    /**
     * total is shown to the user; totalCount counts the top-level comments for paging.
     */
    data class Bean(
        val total: Int? = null,
        val totalCount: Int? = null,
        val list: List<Data>? = null
    )

    data class UserInfo(
        val id: String? = null,
        val nickname: String? = null,
        val avatar: String? = null
    )

    /**
     * A top-level comment; isLiked and status (1 pinned) are 0 or 1.
     */
    data class Data(
        val id: String? = null,
        val content: String? = null,
        val createTime: String? = null,
        val userId: String? = null,
        val userInfo: UserInfo? = null,
        val likeCount: String? = null,
        val replyCount: Int? = null,
        val isLiked: Int? = null,
        val children: List<Child>? = null,
        val status: Int? = null,
        val ipLocation: String? = null,
        val updateTime: String? = null,
        val videoId: String? = null
    ) : ICommentEntity

    /**
     * A reply under the top-level comment rootId, answering parentId; likeStatus is 0 or 1.
     */
    data class Child(
        val id: String? = null,
        val content: String? = null,
        val createTime: String? = null,
        val userId: String? = null,
        val userInfo: UserInfo? = null,
        val parentId: String? = null,
        val rootId: String? = null,
        val likeCount: String? = null,
        val likeStatus: Int? = null,
        val ipLocation: String? = null,
        val updateTime: String? = null,
        val videoId: String? = null,
        val replyUserId: String? = null,
        val replyNickname: String? = null,
        val replyAvatar: String? = null,
        val replyUser: UserInfo? = null,
        val replyContent: String? = null
    ) : ICommentEntity
}
