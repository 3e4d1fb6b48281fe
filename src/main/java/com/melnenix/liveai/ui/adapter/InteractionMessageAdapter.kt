/*
 * Binds interaction-message rows into a list, with one view holder per row that looks up its views
 * once and refills them from the item at that position on every bind. The item's messageType
 * chooses the leading icon and whether the bottom bar is shown, and type 1 also prefixes the text.
 * The likeStatus value separately restyles the like button. The text view is written only after
 * both switches, so any prefix is already in place.
 */
package com.melnenix.liveai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.shape.view.ShapeTextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.CommentCommentListApi
import image.ImageLoader
import extensions.StringUtils

/**
 *  互动消息适配
 */
class InteractionMessageAdapter(context: Context) : BaseListAdapter<CommentCommentListApi.Data>(context) {
    /**
     * Every row uses the same holder, so viewType plays no part in what is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        return InteractionViewHolder()
    }

    /**
     * Each view is found on first access and then cached in the holder, so a recycled holder does
     * not search its layout again on later binds.
     */
    inner class InteractionViewHolder : BaseViewHolder(R.layout.messages_interactive_item) {
        private val avatar by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        private val icon by lazy { findViewById<ImageView>(R.id.ivIcon) }
        private val image by lazy { findViewById<ImageView>(R.id.ivImage) }
        private val name by lazy { findViewById<TextView>(R.id.tvName) }
        private val content by lazy { findViewById<TextView>(R.id.tvContent) }
        private val time by lazy { findViewById<TextView>(R.id.tvTime) }
        private val bottomLayout by lazy { findViewById<LinearLayout>(R.id.llBottom) }
        private val likeButton by lazy { findViewById<ShapeTextView>(R.id.stvBtnLike) }

        @SuppressLint("SetTextI18n")
        override fun onBindView(position: Int) {
            // A null item binds nothing, and the views keep whatever they showed from their last
            // use.
            getItem(position)?.let {
                ImageLoader.loadAvatar(context, avatar, it.avatar)
                ImageLoader.loadRounded(context, image, it.image, context.resources.getDimensionPixelSize(R.dimen.dp_5))
                name?.text = it.name
                // Empty content falls back to fallbackContent. The variable is mutable because
                // type 1 changes it before it is shown further down.
                var cotent = StringUtils.defaultIfEmpty(it.content, it.fallbackContent)
                when (it.messageType) {
                    1 -> {
                        bottomLayout?.visibility = View.VISIBLE
                        // For example, content "hi" becomes "回复：hi".
                        cotent = "回复：${cotent}"
                        icon?.setImageResource(R.drawable.message_interaction_comment_icon)
                    }
                    2 -> {
                        bottomLayout?.visibility = View.GONE
                        icon?.setImageResource(R.drawable.message_interaction_comment_2_icon)
                    }
                    3 -> {
                        bottomLayout?.visibility = View.GONE
                        icon?.setImageResource(R.drawable.message_interaction_like_icon)
                    }
                }
                // Any likeStatus other than 1, including null, gets the grey unliked colours and
                // label.
                when (it.likeStatus) {
                    1 -> {
                        // The background colour is set through the button's shape drawable builder
                        // and then applied with intoBackground, together with white text.
                        likeButton?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_f2365c))?.intoBackground()
                        likeButton?.setTextColor(ContextCompat.getColor(context, R.color.white))
                        likeButton?.text = "已点赞"
                    }
                    else -> {
                        likeButton?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_f8))?.intoBackground()
                        likeButton?.setTextColor(ContextCompat.getColor(context, R.color.cr_999))
                        likeButton?.text = "点赞评论"
                    }
                }
                // This is set only after the messageType switch, so the reply prefix from type 1
                // is included.
                content?.text = cotent
                time?.text = it.time
            }

        }
    }
}
