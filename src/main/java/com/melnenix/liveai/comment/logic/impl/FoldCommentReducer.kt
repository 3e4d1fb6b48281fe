package com.melnenix.liveai.comment.logic.impl

import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import reducer.Reducer

/**
 * Folds the replies of the row's comment back to the first one; the row can expand them again
 * from the first page.
 */
class FoldCommentReducer(private val folding: CommentItem.Folding) : Reducer {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem>? = { old, _ ->
        val first = old.firstOrNull { it is CommentItem.Level2 && it.rootId == folding.rootId }
        old.mapNotNull {
            when {
                it is CommentItem.Level2 && it.rootId == folding.rootId && it !== first -> null
                it is CommentItem.Folding && it.rootId == folding.rootId -> it.copy(
                    loaded = if (first == null) 0 else 1,
                    page = 0,
                    state = if (it.replyCount > 1) CommentItem.Folding.State.IDLE else CommentItem.Folding.State.LOADED_ALL
                )
                else -> it
            }
        }
    }
}
