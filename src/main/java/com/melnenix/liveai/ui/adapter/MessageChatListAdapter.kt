/*
 * Binds each chat list entry to a row of the shared item layout. The holder looks up its views
 * once, then fills the title, content and avatar from the item and tints the row by its status.
 * Only status 1 rows are shaded, and the time and unread labels are hidden for every bound item.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.MessageChatListApi
import image.ImageLoader

class MessageChatListAdapter(context: Context) : BaseListAdapter<MessageChatListApi.Data>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageChatListViewHolder {
        return MessageChatListViewHolder()
    }

    inner class MessageChatListViewHolder : BaseViewHolder(R.layout.mine_talked_and_follow_list_fragment_item) {
        /**
         * Each view is looked up on first use and reused for every later bind of this holder.
         */
        private val parentLayout by lazy { findViewById<RelativeLayout>(R.id.rlParent) }
        private val avatarView by lazy { findViewById<ImageView>(R.id.ivAvatar) }
        private val unreadView by lazy { findViewById<TextView>(R.id.tvUnread) }
        private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val contentView by lazy { findViewById<TextView>(R.id.tvContent) }
        private val timeView by lazy { findViewById<TextView>(R.id.tvTime) }

        override fun bind(position: Int) {
            val item = getItem(position)
            item?.let {
                val context = getContext()
                // Both branches set a colour because holders are recycled; without the else, a row
                // reused for another item would keep the previous item's shading.
                if (it.status == 1) {
                    parentLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.black25))
                } else {
                    parentLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                }
                it.id?.let {
                }
                titleView?.text = it.title
                contentView?.text = it.content
                ImageLoader.loadAvatar(context, avatarView, it.avatarUrl)
                // These two views are hidden on every bind, so this adapter never shows them.
                timeView?.visibility = View.GONE
                unreadView?.visibility = View.GONE
            }
        }
    }
}
