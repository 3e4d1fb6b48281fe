/*
 * Builds a new list in which any Folding equal to the given one is copied with LOADING state,
 * leaving other items unchanged and ignoring the view model argument.
 */
package com.melnenix.liveai.comment.logic.impl

import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import reducer.Reducer

data class StartExpandReducer(val folding: CommentItem.Folding) : Reducer {
    override val reducer: suspend (old: List<CommentItem>, vm: CommentViewModel) -> List<CommentItem> = { old, _ ->
        old.map {
            // The match uses equality rather than identity, so every equal Folding item is
            // switched.
            if (it is CommentItem.Folding && it == folding) {
                it.copy(state = CommentItem.Folding.State.LOADING)
            } else {
                it
            }
        }

    }
}
