/*
 * Shows a tip message with a text body and a button whose label comes from the message. A button
 * tap sends ChatEvent.TipsClick with the message and the position given to this bind.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.ChatMessage
import app.chat.event.ChatEvent
import com.zhike.naitangai.R

class TipsMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    val contentView by lazy { itemView.findViewById<TextView>(R.id.tvContent) }
    val buttonView by lazy { itemView.findViewById<TextView>(R.id.tvContentBtn) }

    companion object {
        fun create(parent: ViewGroup): TipsMessageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_tips_item, parent, false)
            return TipsMessageViewHolder(view)
        }
    }

    /**
     * The view argument is not used; only the message and position go into the event.
     */
    private fun onButtonClicked(message: ChatMessage.TipsMessage, position: Int, view: View) {
        dispatchEvent(ChatEvent.TipsClick(message, position))
    }

    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        val message = item as ChatMessage.TipsMessage
        contentView?.text = message.content
        buttonView?.text = message.contentBtn
        // Each bind replaces the earlier listener, so a recycled holder never reports a message it
        // previously showed.
        buttonView?.setOnClickListener { v ->
            onButtonClicked(message, position, v)
        }
    }
}
