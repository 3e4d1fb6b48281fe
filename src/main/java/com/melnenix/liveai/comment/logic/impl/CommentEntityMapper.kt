/*
 * Turns a network comment entity into the matching UI comment item by checking its runtime type;
 * since the class implements a function type, an instance can be called directly or passed
 * anywhere a function from entity to item is expected.
 */
package com.melnenix.liveai.comment.logic.impl

import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.http.api.CommentFirstApi

/**
 * 评论实体映射器
 *
 * 将 API 响应数据实体 [CommentFirstApi.ICommentEntity] 映射为 UI 使用的评论项 [CommentItem]。
 *
 * 映射规则：
 * - [CommentFirstApi.Child] 实体映射为 [CommentItem.Level2]（回复评论）
 * - [CommentFirstApi.Data] 实体映射为 [CommentItem.Level1]（顶级评论）
 * - 其他实体类型抛出异常提示未实现
 *
 * @constructor 创建评论实体映射器
 */
class CommentEntityMapper : (CommentFirstApi.ICommentEntity) -> CommentItem {
    /**
     * Arguments are passed by position, so their order must follow each item constructor's
     * parameter order; swapping two fields of the same type would still compile but fill the wrong
     * properties.
     */
    override fun invoke(entity: CommentFirstApi.ICommentEntity): CommentItem {
        // The error for an unhandled type includes the entity's string form in its message.
        return when (entity) {
            is CommentFirstApi.Child -> CommentItem.Level2(
                entity.id,
                entity.content,
                entity.createTime,
                entity.userId,
                entity.userInfo,
                entity.parentId,
                entity.rootId,
                entity.likeCount,
                entity.likeStatus,
                entity.ipLocation,
                entity.updateTime,
                entity.videoId,
                entity.replyUserId,
                entity.replyNickname,
                entity.replyAvatar,
                entity.replyUser,
                entity.replyContent
            )

            is CommentFirstApi.Data -> CommentItem.Level1(
                entity.id,
                entity.content,
                entity.createTime,
                entity.userId,
                entity.userInfo,
                entity.likeCount,
                entity.replyCount,
                entity.isLiked,
                entity.children,
                entity.status,
                entity.ipLocation,
                entity.updateTime,
                entity.videoId
            )
            else -> throw IllegalArgumentException("not implemented entity: $entity")
        }
    }
}
