/*
 * Holder for the plain text message layout, created through create. Its bind only casts the item
 * and fills no views.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.chat.ChatMessage
import com.zhike.naitangai.R

class TextViewHolder(
    itemView: View
) : BaseMessageViewHolder(itemView) {

    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        // Throws ClassCastException for any type other than ChatMessage.AudioMessage; otherwise
        // the item is unused.
        item as ChatMessage.AudioMessage
    }

    companion object {
        fun create(parent: ViewGroup): TextViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_messages_text_item, parent, false)
            return TextViewHolder(view)
        }
    }
}
