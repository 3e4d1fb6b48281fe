/*
 * Renders chat messages as text bubbles. Each row holder is inflated from chat_messages_text_item
 * and finds its views lazily on first use. Binding hides the time label, then branches on whether
 * the message is a ChatMessage.TextMessage. A TextMessage gets a white85 bubble with plain
 * cr_1f2937 text; any other message gets a black85 bubble with white text run through
 * StringUtils.highlight. The same flag then drives applyAlignment, which puts TextMessage bubbles
 * at the start of the row and all others at the end.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.shape.layout.ShapeRelativeLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import androidx.core.content.ContextCompat
import app.chat.ChatMessage
import extensions.StringUtils

class ChatTextAdapter(context: Context) :
    BaseListAdapter<ChatMessage>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatTextViewHolder {
        return ChatTextViewHolder()
    }

    inner class ChatTextViewHolder :
        BaseViewHolder(R.layout.chat_messages_text_item) {

        val timeView: TextView? by lazy { findViewById(R.id.tvTime) }
        val contentFrame: FrameLayout? by lazy { itemView.findViewById(R.id.flMsgContent) }
        val contentLayout: RelativeLayout? by lazy { itemView.findViewById(R.id.rlMessageContentLayout) }
        val contentText: TextView? by lazy { itemView.findViewById(R.id.tvContent) }
        val bgLayout: ShapeRelativeLayout? by lazy { itemView.findViewById(R.id.srlMsgContentBgLayout) }

        override fun bindData(position: Int) {
            val bean = getItem(position) ?: return
            timeView?.visibility = View.GONE

            // Despite the variable name, this check looks only at the message type: every
            // ChatMessage.TextMessage takes this branch, whatever its content.
            val aiGreetingMessage = bean is ChatMessage.TextMessage
            if (aiGreetingMessage) {
                bgLayout?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.white85))?.intoBackground()
                contentText?.setTextColor(ContextCompat.getColor(context, R.color.cr_1f2937))
                contentText?.text = bean.content
            } else {
                bgLayout?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.black85))?.intoBackground()
                contentText?.setTextColor(ContextCompat.getColor(context, R.color.white))
                // Only this branch runs the content through StringUtils.highlight with cr_b27bff;
                // TextMessage content is shown exactly as stored.
                contentText?.text = StringUtils.highlight(bean.content, context, R.color.cr_b27bff)
            }
            // Both branches set colors, and alignment is set again on every bind, because holders
            // are recycled. A holder last bound to the other kind of message would otherwise keep
            // that message's color and side.
            applyAlignment(aiGreetingMessage)
        }

        // Aligns the message bubble to the start or end of the row.
        fun applyAlignment(aiGreetingMessage: Boolean) {
            // For example, true gives START (a left-side bubble in a left-to-right locale) and
            // false gives END.
            val targetGravity = if (aiGreetingMessage) Gravity.START else Gravity.END
            val params = contentFrame?.layoutParams
            // Only FrameLayout and LinearLayout params carry a gravity here. With any other params
            // type, the frame's own gravity stays unchanged and only the inner layout's gravity is
            // updated.
            when (params) {
                is FrameLayout.LayoutParams -> params.gravity = targetGravity
                is LinearLayout.LayoutParams -> params.gravity = targetGravity
            }
            contentLayout?.gravity = targetGravity
            // Assigning the edited params back makes the view request a new layout, so the gravity
            // change takes effect.
            contentFrame?.layoutParams = params
        }

    }
}
