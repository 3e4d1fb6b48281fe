package com.melnenix.liveai.comment.ui

import com.melnenix.liveai.http.api.CommentFirstApi
import com.melnenix.liveai.other.SaveDataHelper

/**
 * A row of the comment list: a top-level comment, a reply, the expand/fold row under a comment's
 * replies, or the loading row.
 */
sealed class CommentItem {
    abstract val id: String?
    open val userInfo: CommentFirstApi.UserInfo? get() = null

    /**
     * A top-level comment. top is "1" when pinned; own is 1 when the signed-in user wrote it.
     */
    data class Level1(
        override val id: String?,
        val content: String?,
        val createTime: String?,
        val userId: String?,
        override val userInfo: CommentFirstApi.UserInfo?,
        val likeCount: String?,
        val replyCount: Int?,
        val isLiked: Int?,
        val children: List<CommentFirstApi.Child>?,
        val status: Int?,
        val ipLocation: String?,
        val updateTime: String?,
        val videoId: String?,
        val top: String = if (status == 1) "1" else "0",
        val own: Int? = if (!userId.isNullOrEmpty() && userId == SaveDataHelper.getUserId()) 1 else 0
    ) : CommentItem()

    /**
     * A reply under the top-level comment rootId, answering parentId.
     */
    data class Level2(
        override val id: String?,
        val content: String?,
        val createTime: String?,
        val userId: String?,
        override val userInfo: CommentFirstApi.UserInfo?,
        val parentId: String?,
        val rootId: String?,
        val likeCount: String?,
        val likeStatus: Int?,
        val ipLocation: String?,
        val updateTime: String?,
        val videoId: String?,
        val replyUserId: String?,
        val replyNickname: String?,
        val replyAvatar: String?,
        val replyUser: CommentFirstApi.UserInfo?,
        val replyContent: String?,
        val top: String = "0",
        val own: Int? = if (!userId.isNullOrEmpty() && userId == SaveDataHelper.getUserId()) 1 else 0
    ) : CommentItem()

    /**
     * The expand/fold row under the replies of rootId: replyCount replies in all, loaded of them
     * in the list, page the last page of replies fetched.
     */
    data class Folding(
        val rootId: String?,
        val replyCount: Int,
        val loaded: Int,
        val page: Int = 0,
        val state: State = State.IDLE
    ) : CommentItem() {
        override val id: String? get() = null
        val content: String get() = "展开${(replyCount - loaded).coerceAtLeast(0)}条回复"

        enum class State { IDLE, LOADING, LOADED_ALL }
    }

    /** The loading row of the top-level list. */
    data class Lv1(val status: Status = Status.IDLE) : CommentItem() {
        override val id: String? get() = null

        enum class Status { IDLE, LOADING }
    }
}
