/*
 * Copies every Lv1 item to LOADING status and returns a new list; items of other kinds pass
 * through unchanged, and the view model argument is ignored.
 */
package com.melnenix.liveai.comment.logic.impl

import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import reducer.Reducer

// 顶层评论的加载状态变化
class StartLoadLv1Reducer : Reducer {
    override val reducer: suspend (old: List<CommentItem>, vm: CommentViewModel) -> List<CommentItem> = { old, _ ->
        old.map {
            if (it is CommentItem.Lv1) {
                it.copy(status = CommentItem.Lv1.Status.LOADING)
            } else {
                it
            }
        }

    }
}
