package com.melnenix.liveai.comment.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import reducer.Reducer

/**
 * A row of the comment list. reduceBlock applies a reducer to the view model's list.
 */
abstract class BaseCommentViewHolder(
    itemView: View,
    protected val reduceBlock: (Reducer, CommentViewModel) -> Unit
) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: CommentItem)
}
