/*
 * Shared base for chat message rows: each subclass implements bind and uses the helpers here to
 * align the bubble, show the multi-select checkbox, the failure icon, the time header and a
 * text-selection tooltip. Every user action leaves through dispatchEvent, which drops events that
 * ClickThrottler blocks by their string form and otherwise passes them to eventListener, set by
 * the owner. One tooltip is kept per holder and reused across binds until releaseTooltip dismisses
 * and clears it. Views are found lazily, once, and any may be null when a layout lacks its id, so
 * every use is null-safe.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import app.chat.event.ChatEvent
import com.melnenix.liveai.db.entity.MessageStatus
import chatkit.Tooltip
import app.chat.ChatMessage
import com.zhike.naitangai.R
import com.melnenix.liveai.chat.adapter.ChatAdapter
import com.melnenix.liveai.util.DateUtils
import androidx.core.content.ContextCompat
import app.ui.helper.ClickThrottler
import java.util.Date
import java.util.Stack

abstract class BaseMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var eventListener: ((ChatEvent) -> Unit)? = null
    var tooltip: Tooltip? = null

    val msgContentLayout: FrameLayout? by lazy { itemView.findViewById(R.id.flMsgContent) }
    val contentLayout: RelativeLayout? by lazy { itemView.findViewById(R.id.rlMessageContentLayout) }
    val timeView: TextView? by lazy { itemView.findViewById(R.id.tvTime) }
    val checkBox: AppCompatCheckBox? by lazy { itemView.findViewById(R.id.rbCheck) }
    val statusView: ImageView? by lazy { itemView.findViewById(R.id.ivBtnMessageStatus) }

    abstract fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int)

    open fun onTextUpdated(result: String?) {}

    val itemContext: Context get() = itemView.context

    // Styles every bracketed part (ASCII or full-width parentheses) smaller and in italics, optionally greyed
    fun formatTextInsideBrackets(text: String, isSetColor: Boolean = true): SpannableString {
        val ssb = SpannableString(text)
        try {
            // Each open bracket pushes its index and each close pops the most recent one, so
            // nested pairs get their own spans. For "a(b(c)d)" the spans cover 3..6 and 1..8. A
            // close with nothing open is ignored, an open that is never closed stays unstyled, and
            // ASCII and full-width brackets may pair with each other.
            val stack = Stack<Int>()
            val openBrackets = charArrayOf('(', '（')
            val closeBrackets = charArrayOf(')', '）')
            for (i in text.indices) {
                val c = text[i]
                for (j in openBrackets.indices) {
                    if (c == openBrackets[j]) {
                        stack.push(i)
                        break
                    }
                }
                for (j in closeBrackets.indices) {
                    if (c == closeBrackets[j]) {
                        if (stack.isNotEmpty()) {
                            val startIndex = stack.pop()
                            if (isSetColor) {
                                val color = ContextCompat.getColor(itemView.context, R.color.cr_666)
                                ssb.setSpan(ForegroundColorSpan(color), startIndex, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            // Span ends are i + 1 because setSpan's end is exclusive, so the
                            // closing bracket is styled too.
                            val textSizeSpecial = itemView.context.resources.getDimensionPixelSize(R.dimen.sp_14)
                            ssb.setSpan(AbsoluteSizeSpan(textSizeSpecial), startIndex, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            ssb.setSpan(StyleSpan(android.graphics.Typeface.ITALIC), startIndex, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ssb
    }

    open fun releaseTooltip() {
        tooltip?.dismiss()
        tooltip = null
    }

    fun setMsgAlignment(isLeft: Boolean) {
        val gravity = if (isLeft) Gravity.START else Gravity.END
        // Gravity is set only when the params are FrameLayout or LinearLayout params. Assigning
        // them back afterwards makes the view pick up the change.
        val layoutParams = msgContentLayout?.layoutParams
        when (layoutParams) {
            is FrameLayout.LayoutParams -> layoutParams.gravity = gravity
            is LinearLayout.LayoutParams -> layoutParams.gravity = gravity
        }
        contentLayout?.gravity = gravity
        msgContentLayout?.layoutParams = layoutParams
    }

    fun bindCheckBox(msg: ChatMessage) {
        checkBox?.visibility = if (msg.isMultiSelectMode) View.VISIBLE else View.GONE
        // The old listener is removed first so that setting isChecked on a recycled holder does
        // not write into the message it showed before.
        checkBox?.setOnCheckedChangeListener(null)
        checkBox?.isChecked = msg.isMultiSelect
        checkBox?.setOnCheckedChangeListener { _, isChecked -> msg.isMultiSelect = isChecked }
    }

    fun showTooltip(msg: ChatMessage, textView: TextView?, position: Int, holder: BaseMessageViewHolder) {
        // An existing tooltip is hidden, dismissed and re-anchored instead of rebuilt. The
        // listener is replaced on every call, so its callbacks refer to this msg and position.
        if (tooltip != null) {
            tooltip?.hide()
            tooltip?.dismiss()
            tooltip?.updateAnchor(textView)
        } else {
            tooltip = Tooltip.Builder(textView)
                .setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.cr_066fff))
                .setTextSize(18f)
                .setStrokeColor(ContextCompat.getColor(itemView.context, R.color.cr_338bff))
                .setShadowEnabled(true)
                .setArrowEnabled(false)
                .setOutsideTouchable(true)
                .setFocusable(false)
                .build()
        }
        tooltip?.setListener(object : Tooltip.Listener {
            override fun onShow() {}
            override fun onTextChanged(s: String?) {}
            override fun onSubmit(content: CharSequence) {
                // Empty content is ignored. Otherwise the selection is stored, the tooltip is
                // cleared, and the popup-menu event is sent only when a textView was given.
                if (!TextUtils.isEmpty(content)) {
                    val selected = content.toString()
                    msg.selectText = selected
                    Tooltip.clear(tooltip)
                    textView?.also { dispatchEvent(ChatEvent.ShowItemPopMenu(msg, position, it, holder, selected)) }
                }
            }
            override fun onCancel() {}
            override fun onReset() {
                // Both reset and dismiss put back the message's default selection.
                msg.selectText = ChatMessage.defaultSelectText(msg)
            }
            override fun onDismiss() {
                msg.selectText = ChatMessage.defaultSelectText(msg)
            }
            override fun onPause() {}
            override fun onClick(p0: View?) {}
            override fun onLongClick(p0: View?) {}
        })
    }

    open fun bindStatus(msg: ChatMessage, position: Int) {
        // The icon shows only for failed messages that are not AudioAndTextMessage. The retry
        // listener is attached either way.
        if (msg.status == MessageStatus.FAILED && msg !is ChatMessage.AudioAndTextMessage) {
            statusView?.visibility = View.VISIBLE
        } else {
            statusView?.visibility = View.GONE
        }
        statusView?.setOnClickListener { dispatchEvent(ChatEvent.RetryMessageClick(msg, position)) }
    }

    open fun bindTime(msg: ChatMessage, position: Int, chatAdapter: ChatAdapter) {
        // Items at positions 0 and 1 always show their time. Later items compare with the item
        // before them: 4 minutes apart gives 240000 < 300000, so the time is hidden, while 6
        // minutes shows it. A negative gap also hides it. If the item before is null, visibility
        // stays as the previous bind left it.
        if (position > 1) {
            val chatMessage = chatAdapter.currentList[position - 1] as ChatMessage?
            if (chatMessage != null) {
                val currentTimestamp = msg.timestamp
                val previousTimestamp = chatMessage.timestamp
                val difference = currentTimestamp - previousTimestamp

                // Messages less than five minutes apart share one timestamp
                if (difference < 5 * 60 * 1000L) {
                    timeView?.visibility = View.GONE
                } else {
                    timeView?.text = DateUtils.formatRelativeDate(Date(msg.timestamp))
                    timeView?.visibility = View.VISIBLE
                }
            }
        } else {
            timeView?.text = DateUtils.formatRelativeDate(Date(msg.timestamp))
            timeView?.visibility = View.VISIBLE
        }
        // Source "4" hides the time whatever was decided above.
        if (msg.source == "4") {
            timeView?.visibility = View.GONE
        }
    }

    fun dispatchEvent(event: ChatEvent) {
        // The throttle key is the event's toString, so only events with the same string form block
        // each other.
        if (ClickThrottler.isTagBlocked(event.toString())) {
            return
        }
        eventListener?.invoke(event)
    }
}
