/*
 * Toggles a comment's like. It reads the current flag from the item, calls the like or unlike
 * endpoint on the IO dispatcher, and on success rewrites every row with the same id, giving it the
 * flipped flag and the count CommentApi returned.
 */
package com.melnenix.liveai.comment.logic.impl

import com.melnenix.liveai.comment.data.CommentApi
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reducer.Reducer

/** Likes the comment, or takes the like back when it is liked, and shows the new count. */
class LikeCommentReducer(private val item: CommentItem) : Reducer {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem>? = { old, vm ->
        val liked = when (item) {
            is CommentItem.Level1 -> item.isLiked == 1
            is CommentItem.Level2 -> item.likeStatus == 1
            else -> null
        }
        if (liked == null) {
            // Rows other than Level1 and Level2 have no like flag, so the list comes back
            // unchanged.
            old
        } else {
            val (count, ok) = withContext(Dispatchers.IO) {
                if (liked) CommentApi.unLikeComment(item.id, vm) else CommentApi.likeComment(item.id, vm)
            }
            val state = if (liked) 0 else 1
            // After a failed call the old list is kept, so the heart keeps its previous state.
            if (!ok) old else old.map {
                when {
                    it.id != item.id -> it
                    it is CommentItem.Level1 -> it.copy(isLiked = state, likeCount = count)
                    it is CommentItem.Level2 -> it.copy(likeStatus = state, likeCount = count)
                    else -> it
                }
            }
        }
    }
}
