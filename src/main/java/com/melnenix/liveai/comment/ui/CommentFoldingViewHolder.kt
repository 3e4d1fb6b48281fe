/*
 * Draws the row in a comment thread that lets the user load more replies or fold them back. bind
 * reads the item's state and reply count to show or hide the expand button, divider, fold button
 * and content area, and it wires clicks to two handlers. Expanding dispatches StartExpandReducer
 * and then LoadCommentsReducer, and folding dispatches FoldCommentReducer, each through the reduce
 * block with the shared view model. A delayed check shows a loading animation only while the bound
 * item is LOADING.
 */
package com.melnenix.liveai.comment.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zhike.naitangai.R
import com.melnenix.liveai.comment.logic.impl.FoldCommentReducer
import com.melnenix.liveai.comment.logic.impl.LoadCommentsReducer
import com.melnenix.liveai.comment.logic.impl.StartExpandReducer
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import reducer.Reducer
import app.ui.helper.ClickThrottler

class CommentFoldingViewHolder(
    itemView: View,
    private val viewModel: CommentViewModel,
    reduceBlock: (Reducer, CommentViewModel) -> Unit
) : BaseCommentViewHolder(itemView, reduceBlock) {
    private val vLine: View = itemView.findViewById(R.id.v_line)!!

    private val expandView: TextView = itemView.findViewById(R.id.expand)!!
    private val foldView: TextView = itemView.findViewById(R.id.fold)!!

    private val btnExpandLayout: LinearLayout = itemView.findViewById(R.id.ll_btn_expand)!!
    private val btnFoldLayout: LinearLayout = itemView.findViewById(R.id.ll_btn_fold)!!

    private val expandLayout: LinearLayout = itemView.findViewById(R.id.ll_expand)!!
    private val loadingView: LottieAnimationView = itemView.findViewById(R.id.lav_loading)!!

    private fun onExpandButtonClick(folding: CommentItem.Folding, view: View) {
        // ignore repeated clicks within 800 ms
        if (ClickThrottler.isViewBlocked(view, 800)) {
            return
        }
        // Both reducers get the same folding item and view model, in fixed order: the start-expand
        // step first, then the load.
        reduceBlock(
            StartExpandReducer(folding),
            viewModel
        )
        reduceBlock(
            LoadCommentsReducer(folding),
            viewModel
        )
    }

    private fun onFoldButtonClick(folding: CommentItem.Folding, view: View) {
        // Uses the same 800 ms per-view throttle as expand, so a double tap dispatches only one
        // fold.
        if (ClickThrottler.isViewBlocked(view, 800)) {
            return
        }
        reduceBlock(
            FoldCommentReducer(folding),
            viewModel
        )
    }

    override fun bind(item: CommentItem) {
        // The cast throws if any other CommentItem subtype is bound, so this holder must only
        // receive Folding items.
        val folding = item as CommentItem.Folding
        expandView.text = folding.content
        // The expand button disappears only once every reply is loaded; in LOADING it stays
        // visible.
        btnExpandLayout.visibility =
            if (folding.state == CommentItem.Folding.State.LOADED_ALL) View.GONE else View.VISIBLE
        btnExpandLayout.setOnClickListener {
            onExpandButtonClick(folding, it)
        }

        // The divider is hidden only when both hold. For example, LOADED_ALL with replyCount 1
        // gives GONE, while LOADED_ALL with replyCount 2 gives VISIBLE.
        if (folding.state == CommentItem.Folding.State.LOADED_ALL && folding.replyCount == 1) {
            vLine.visibility = View.GONE
        } else {
            vLine.visibility = View.VISIBLE
        }

        // The fold button depends only on the reply count, whatever the state.
        btnFoldLayout.visibility = if (folding.replyCount == 1) View.GONE else View.VISIBLE
        foldView.setOnClickListener {
            onFoldButtonClick(folding, it)
        }
        // INVISIBLE rather than GONE keeps the content area's space while loading, so the row does
        // not collapse.
        expandLayout.visibility = if (folding.state == CommentItem.Folding.State.LOADING) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
        // The animation is reset to hidden on each bind, and the posted check below decides after
        // 400 ms whether to show it.
        loadingView.visibility = View.GONE

        // show the loading animation only if loading is still going on after a short delay
        loadingView.postDelayed({
            updateLoading(
                folding
            )
        }, 400)
    }


    private fun updateLoading(folding: CommentItem.Folding) {
        // The state read here comes from the item captured when bind ran.
        loadingView.visibility = if(folding.state == CommentItem.Folding.State.LOADING){
            View.VISIBLE
        }else{
            View.GONE
        }

    }
}
