/*
 * Renders the comment list from items, which the owner replaces whole. Each CommentItem subtype
 * picks a layout resource, and that layout id doubles as the view type, so onCreateViewHolder
 * chooses the holder from it. Level1 and Level2 rows share one holder that fills in texts and tags
 * and turns gestures into actions. The heart and a long press send a LikeCommentReducer or a
 * TopOrDelReducer through reduceBlock, while a plain tap calls viewModel.replyToComment directly.
 */
package com.melnenix.liveai.comment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R
import com.melnenix.liveai.comment.logic.impl.LikeCommentReducer
import com.melnenix.liveai.comment.logic.impl.TopOrDelReducer
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import androidx.recyclerview.widget.RecyclerView
import app.ui.helper.ClickThrottler
import image.ImageLoader
import reducer.Reducer

/**
 * The comment list: top-level comments, replies, the expand/fold rows and the loading row.
 * A tap on a comment replies to it, a long press opens pin/delete, the heart likes it.
 */
class CommentAdapter(
    private val viewModel: CommentViewModel,
    private val reduceBlock: (Reducer, CommentViewModel) -> Unit
) : RecyclerView.Adapter<BaseCommentViewHolder>() {

    var items: List<CommentItem> = emptyList()
        set(value) {
            field = value
            // Each assignment redraws every row with no diffing. A list changed in place without
            // being reassigned is not redrawn.
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    /**
     * The when has no else branch, so it must stay exhaustive over CommentItem's subtypes; a new
     * subtype will not compile until it gets a layout here.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is CommentItem.Level1 -> R.layout.comment_primary_item
        is CommentItem.Level2 -> R.layout.comment_secondary_item
        is CommentItem.Folding -> R.layout.comment_folding_item
        is CommentItem.Lv1 -> R.layout.comment_loading_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCommentViewHolder {
        // viewType is the layout id itself, so it can be inflated directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.comment_folding_item -> CommentFoldingViewHolder(view, viewModel, reduceBlock)
            // The loading row binds nothing and only shows its layout.
            R.layout.comment_loading_item -> object : BaseCommentViewHolder(view, reduceBlock) {
                override fun bind(item: CommentItem) {}
            }
            else -> CommentViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseCommentViewHolder, position: Int) {
        holder.bind(items[position])
    }

    private inner class CommentViewHolder(itemView: View) : BaseCommentViewHolder(itemView, reduceBlock) {
        /**
         * Every view is looked up as nullable and used with ?., so one holder serves both layouts
         * even where a view exists in only one of them.
         */
        private val avatarView: ImageView? = itemView.findViewById(R.id.iv_avatar)
        private val nameView: TextView? = itemView.findViewById(R.id.tv_name)
        private val replyNameView: TextView? = itemView.findViewById(R.id.tv_name_reply)
        /**
         * The author and own tags fall back to a second id when the first is missing from the
         * inflated layout.
         */
        private val authorTag: View? = itemView.findViewById(R.id.tv_tag_author) ?: itemView.findViewById(R.id.tv_tag_author2)
        private val ownTag: View? = itemView.findViewById(R.id.tv_tag_own) ?: itemView.findViewById(R.id.tv_tag_own2)
        private val topTag: View? = itemView.findViewById(R.id.tv_tag_top)
        private val contentView: TextView? = itemView.findViewById(R.id.tv_content)
        private val timeView: TextView? = itemView.findViewById(R.id.tv_time)
        private val likeView: TextView? = itemView.findViewById(R.id.tv_like_num)

        override fun bind(item: CommentItem) {
            val liked: Boolean
            val likeCount: String?
            val own: Int?
            when (item) {
                is CommentItem.Level1 -> {
                    contentView?.text = item.content
                    timeView?.text = item.createTime
                    liked = item.isLiked == 1
                    likeCount = item.likeCount
                    own = item.own
                    topTag?.visibility = if (item.top == "1") View.VISIBLE else View.GONE
                }
                is CommentItem.Level2 -> {
                    contentView?.text = item.content
                    timeView?.text = item.createTime
                    liked = item.likeStatus == 1
                    likeCount = item.likeCount
                    own = item.own
                    val replied = item.replyUser?.nickname ?: item.replyNickname
                    // The "▶ name" prefix shows only on a reply to another reply (parentId differs
                    // from rootId) with a known name, taking replyUser's nickname before
                    // replyNickname. Otherwise it is set empty so a recycled row drops an old
                    // name.
                    replyNameView?.text = if (item.parentId != item.rootId && !replied.isNullOrEmpty()) "▶ $replied" else ""
                }
                else -> return
            }
            // Other item types returned above, so liked, likeCount and own are always assigned
            // from here on.
            val user = item.userInfo
            nameView?.text = user?.nickname
            ImageLoader.loadCircle(itemView.context, avatarView, user?.avatar)
            ownTag?.visibility = if (own == 1) View.VISIBLE else View.GONE
            // Shows only when listEmpty is true and own is 1, so it appears on a subset of the
            // rows that carry the own tag.
            authorTag?.visibility = if (viewModel.listEmpty && own == 1) View.VISIBLE else View.GONE
            // A null count shows as "♥ 0".
            likeView?.text = "♥ ${likeCount ?: "0"}"
            likeView?.setTextColor(ContextCompat.getColor(itemView.context, if (liked) R.color.cr_a05cff else R.color.cr_9ca3af))
            likeView?.setOnClickListener {
                // A LikeCommentReducer is queued only when ClickThrottler does not report the view
                // as blocked. The reducer captures this bound item, whose like flag decides
                // between like and unlike.
                if (!ClickThrottler.isViewBlocked(it, 800)) reduceBlock(LikeCommentReducer(item), viewModel)
            }
            // Listeners are set again on every bind, so a recycled holder always acts on its
            // current item.
            itemView.setOnClickListener { viewModel.replyToComment(item, itemView) }
            itemView.setOnLongClickListener {
                reduceBlock(TopOrDelReducer(itemView.context, item), viewModel)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                true
            }
        }
    }
}
