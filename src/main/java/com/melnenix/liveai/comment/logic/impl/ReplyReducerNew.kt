/*
 * Hands posting to CommentLogic.addComment with the list, parent and anchor, then inserts any
 * returned item at its reported index in a copy of the list. When nothing is returned, the copy is
 * unchanged.
 */
package com.melnenix.liveai.comment.logic.impl

import android.view.View
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import kotlin.collections.toMutableList
import reducer.Reducer

internal class ReplyReducerNew(
    private val parentComment: CommentItem,
    private val anchorView: View?,
    private val addCommentHelper: CommentLogic,
) : Reducer {
    override val reducer: suspend (
        currentList: List<CommentItem>,
        commentViewModel: CommentViewModel,
    ) -> List<CommentItem> = { list, vm ->
        val newComment = addCommentHelper.addComment(list, parentComment, anchorView)
        list.toMutableList().apply {
            if (newComment != null) add(newComment.insertIndex, newComment.newItem)
        }
    }
}
