/*
 * Binds each message row. The background comes from the pin state and the icon from the row type,
 * and title, content and time are filled from the item.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.MessageNoticeApi
import image.ImageLoader

/**
 * The rows of the message list: the system notices (type "1"), the interactions (type "2") and
 * one row per chat with a character (type "3"); a pinned chat (topStatus "1") is shaded.
 */
class MessageAdapter(context: Context) : BaseListAdapter<MessageNoticeApi.Data?>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        return MessageViewHolder()
    }

    inner class MessageViewHolder : BaseViewHolder(R.layout.message_list_item) {
        private val parentLayout by lazy { findViewById<RelativeLayout>(R.id.rlParent) }
        private val avatarView by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val contentView by lazy { findViewById<TextView>(R.id.tvContent) }
        private val timeView by lazy { findViewById<TextView>(R.id.tvTime) }

        override fun onBindView(position: Int) {
            // A null item is skipped without binding.
            val item = getItem(position) ?: return
            // Both shades are set explicitly, so a recycled row never keeps another row's pinned
            // background.
            val color = if (item.topStatus() == "1") R.color.cr_f4 else R.color.white
            parentLayout?.setBackgroundColor(ContextCompat.getColor(getContext(), color))
            // The types are compared as strings; "1" and "2" use fixed icons, and every other
            // value, not only "3", loads the item's avatar.
            when (item.type()) {
                "1" -> avatarView?.setImageResource(R.drawable.message_notification_ic)
                "2" -> avatarView?.setImageResource(R.drawable.message_interaction_all_icon)
                else -> ImageLoader.loadAvatar(getContext(), avatarView, item.avatar)
            }
            // Title, content and time are shown exactly as given, with no formatting.
            titleView?.text = item.title
            contentView?.text = item.content
            timeView?.text = item.time
        }
    }
}
