/*
 * Shows a notice message as a single line of text. It sets no listeners and no alignment, so
 * binding only replaces the text.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.ChatMessage
import com.zhike.naitangai.R

class NoticeMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    val contentView by lazy { itemView.findViewById<TextView>(R.id.tvContent) }

    companion object {
        fun create(parent: ViewGroup): NoticeMessageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_notice_item, parent, false)
            return NoticeMessageViewHolder(view)
        }
    }

    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        // Throws ClassCastException if the adapter routes any other message type to this holder.
        val message = item as ChatMessage.NoticeMessage
        contentView?.text = message.content
    }
}
