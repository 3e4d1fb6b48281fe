/*
 * Shows a chat message that pairs text with a playable audio clip, along with a loading animation,
 * a voice icon and action buttons. bind fills in the text and duration and wires the click
 * handlers, then calls updateStatus and updateVoiceAnimation. Those two can also be called alone
 * to refresh just the status views or the voice icon. onTextUpdated appends streamed chunks to the
 * text already shown. The only mutable state is moreRunnable, a delayed reveal of the more buttons
 * that every updateStatus call cancels before deciding again.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.ChatMessage
import app.chat.event.ChatEvent
import com.airbnb.lottie.LottieAnimationView
import com.zhike.naitangai.R
import com.melnenix.liveai.widget.DeepSeekTextView
import com.melnenix.liveai.db.entity.MessageStatus
import extensions.StringUtils
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

class AudioTextViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    /**
     * Each view is looked up once on first access and then cached; it is null when the inflated
     * layout has no view with that id, so every use goes through ?.
     */
    val moreFrame: FrameLayout? by lazy { itemView.findViewById(R.id.flMore) }

    val shareForward: ImageView? by lazy { itemView.findViewById(R.id.ivBtnChatShareForward) }

    val continueChat: ImageView? by lazy { itemView.findViewById(R.id.ivBtnContinueChat) }

    val audioView: LottieAnimationView? by lazy { itemView.findViewById(R.id.lavAudioView) }

    val loadingView: LottieAnimationView? by lazy { itemView.findViewById(R.id.lavLoading) }

    val audioLayout: LinearLayout? by lazy { itemView.findViewById(R.id.llBtnAudio) }

    val moreLayout: LinearLayout? by lazy { itemView.findViewById(R.id.llMore) }

    val audioTime: TextView? by lazy { itemView.findViewById(R.id.tvAudioTime) }

    val content: DeepSeekTextView? by lazy { itemView.findViewById(R.id.tvContent) }

    /**
     * The last task posted to moreLayout, kept so a later status change can remove it before it
     * runs.
     */
    private var moreRunnable: Runnable? = null

    @SuppressLint("SetTextI18n")
    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        bindCheckBox(item)

        content?.setTextIsSelectable(true)
        content?.setHighlightColor(ContextCompat.getColor(itemView.context, R.color.text_highlight_color))

        // Throws ClassCastException for any other message type; after this line item is smart-cast
        // for the rest of bind.
        item as ChatMessage.AudioAndTextMessage
        content?.text = StringUtils.highlightText(item.content, itemContext, R.color.cr_b27bff)

        // Appends a double-prime mark to the duration, so a duration of 5 shows as 5″.
        audioTime?.text = "${item.duration}\u2033"
        setMsgAlignment(true)

        // Runs after the text is set because the FAILED branch replaces that text with an error
        // message.
        updateStatus(item)
        updateVoiceAnimation(item)

        // Returning true consumes the long press even when the content is empty and no tooltip is
        // shown.
        msgContentLayout?.setOnLongClickListener {
            if (item.content.isNotEmpty()) {
                tooltip?.show()
            }
            true
        }

        continueChat?.setOnClickListener { dispatchEvent(ChatEvent.EmptyEvent) }
        audioLayout?.setOnClickListener {
            // The position is captured at bind time, so a later rebind is needed for the event to
            // carry an updated index.
            dispatchEvent(ChatEvent.OnAudioClicked(item, position))
        }
        shareForward?.setOnClickListener { dispatchEvent(ChatEvent.BlankEvent) }

        showTooltip(item, content, position, holder)
    }

    /**
     * Appends instead of replacing, so chunks accumulate after whatever text bind set; the first
     * chunk also reveals the audio button hidden while PENDING.
     */
    override fun onTextUpdated(newText: String?) {
        super.onTextUpdated(newText)
        content?.append(newText)
        if (audioLayout?.visibility == View.GONE) {
            audioLayout?.visibility = View.VISIBLE
        }
    }

    fun updateStatus(item: ChatMessage.AudioAndTextMessage) {
        // Cancelling first means a delayed reveal from an earlier status cannot show the more
        // buttons after the status has changed.
        moreRunnable?.let { moreLayout?.removeCallbacks(it) }
        moreRunnable = null
        when(item.status) {
            MessageStatus.PENDING -> {
                loadingView?.visibility = View.VISIBLE
                audioLayout?.visibility = View.GONE
                moreLayout?.visibility = View.GONE
            }
            // STREAMING leaves audioLayout and moreLayout as they were, so after PENDING they stay
            // hidden until onTextUpdated shows the audio button.
            MessageStatus.STREAMING -> {
                loadingView?.visibility = View.GONE
                moreFrame?.visibility = View.GONE
            }
            MessageStatus.FAILED -> {
                content?.text = "请求失败!"
                loadingView?.visibility = View.GONE
            }
            else -> {
                loadingView?.visibility = View.GONE
                moreFrame?.visibility = View.VISIBLE
                audioLayout?.visibility = View.VISIBLE
                val r = Runnable {
                    // 最新的机器人回复消息才显示更多按钮
                    moreLayout?.visibility = if (item.isLatestAiReply) View.VISIBLE else View.GONE
                }
                moreRunnable = r
                moreLayout?.postDelayed(r, 300)
            }
        }
    }

    fun updateVoiceAnimation(item: ChatMessage.AudioAndTextMessage) {
        // Loading takes priority over playing; each branch cancels the current animation before
        // switching the drawable or animation.
        if (item.isLoadingSound) {
            audioView?.cancelAnimation()
            audioView?.setAnimation(R.raw.home_voice_loading)
            audioView?.playAnimation()
        } else if (!item.isPlaying) {
            audioView?.cancelAnimation()
            audioView?.setImageDrawable(audioView?.resources?.let {
                ResourcesCompat.getDrawable(
                    it,
                    R.drawable.role_create_voice_play_icon,
                    null
                )
            })
        } else {
            audioView?.cancelAnimation()
            audioView?.setAnimation(R.raw.home_voice_play)
            // Resets progress so the play animation always starts from its first frame.
            audioView?.setProgress(0f)
            audioView?.playAnimation()
        }
    }

    companion object {
        fun create(parent: ViewGroup): AudioTextViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_audio_and_text_item, parent, false)
            return AudioTextViewHolder(view)
        }
    }
}
