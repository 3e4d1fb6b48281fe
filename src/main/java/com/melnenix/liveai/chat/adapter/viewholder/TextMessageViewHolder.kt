/*
 * Shows a plain text message that the user can select and copy, and that can grow while it is
 * being received. bind sets up the check box, text, alignment and long-press handling.
 * onTextUpdated then appends each new chunk to the text already shown.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.ChatMessage
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R

class TextMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    val contentView by lazy { itemView.findViewById<TextView>(R.id.tvContent) }

    companion object {
        fun create(parent: ViewGroup): TextMessageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_text_item, parent, false)
            return TextMessageViewHolder(view)
        }
    }

    private fun onMessageLongClicked(message: ChatMessage.TextMessage, view: View): Boolean {
        // Empty content leaves the tooltip alone, but the long press is consumed in both cases.
        if (message.content.length > 0) {
            tooltip?.dismiss()
        }
        return true
    }

    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        val message = item as ChatMessage.TextMessage

        // Called before the text is set, with the same message.
        bindCheckBox(item)

        // 用于文字复制
        contentView?.setTextIsSelectable(true)
        contentView?.setHighlightColor(ContextCompat.getColor(itemView.context, R.color.text_highlight_color))

        contentView?.text = message.content
        setMsgAlignment(false)

        msgContentLayout?.setOnLongClickListener {
            onMessageLongClicked(message, it)
        }
        showTooltip(item, contentView, position, holder)
    }

    /**
     * Appends rather than replaces, so each call adds to what bind or earlier updates put in the
     * view; the base handler runs first.
     */
    override fun onTextUpdated(text: String?) {
        super.onTextUpdated(text)
        contentView?.append(text)
    }
}
