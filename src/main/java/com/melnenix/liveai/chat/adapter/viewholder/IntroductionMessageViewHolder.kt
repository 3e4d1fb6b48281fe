/*
 * Shows a character's introduction message: a name header, selectable body text and a "more"
 * button. Tapping the button sends ChatEvent.IntroductionClick with the whole message. A long
 * press on the content area only dismisses the base class's tooltip and consumes the event. After
 * the text is set, bind passes the message, content view, position and holder to showTooltip.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.chat.ChatMessage
import app.chat.event.ChatEvent
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R

class IntroductionMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    /**
     * Each lookup runs on first access and is cached for the life of this holder; callers still
     * use safe calls on the result.
     */
    val nikeNameView by lazy { itemView.findViewById<TextView>(R.id.tvIntroductionNikeName) }
    val contentView by lazy { itemView.findViewById<TextView>(R.id.tvContent) }
    val moreButtonView by lazy { itemView.findViewById<ImageView>(R.id.ivBtnMore) }

    companion object {
        fun create(parent: ViewGroup): IntroductionMessageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_introduction_item, parent, false)
            return IntroductionMessageViewHolder(view)
        }
    }

    private fun onMessageClicked(message: ChatMessage.IntroductionMessage, view: View) {
        dispatchEvent(ChatEvent.IntroductionClick(message))
    }

    /**
     * Returning true marks the long press as consumed, so no click follows it.
     */
    private fun onMessageLongClicked(view: View): Boolean {
        tooltip?.dismiss()
        return true
    }

    @SuppressLint("SetTextI18n")
    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        val message = item as ChatMessage.IntroductionMessage

        // 用于文字复制
        contentView?.setTextIsSelectable(true)
        contentView?.setHighlightColor(ContextCompat.getColor(itemView.context, R.color.text_highlight_color))

        // The name is followed by two spaces and a fixed suffix.
        nikeNameView?.text = message.nikeName + "  简介"
        contentView?.text = message.content
        moreButtonView?.setOnClickListener {
            onMessageClicked(message, it)
        }
        msgContentLayout?.setOnLongClickListener {
            onMessageLongClicked(it)
        }

        // Runs after the text and listeners are set, so the tooltip gets the content as it is now
        // bound.
        showTooltip(item, contentView, position, holder)
    }
}
