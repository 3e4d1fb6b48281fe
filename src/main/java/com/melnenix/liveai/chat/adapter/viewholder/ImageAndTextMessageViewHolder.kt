/*
 * Binds a chat row that shows an image with text under it, always aligned to the end side. The
 * image box is sized from the message's stored dimensions. The local file is used when it exists
 * and media-read permission is granted, otherwise the URL. The image loads with rounded corners,
 * and a tap dispatches ImageClick with the same source that was loaded.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import manager.ActivityStack
import app.chat.event.ChatEvent
import app.chat.ChatMessage
import com.hjq.permissions.XXPermissions
import com.zhike.naitangai.R
import image.ImageLoader
import app.media.ImageFileHelper

class ImageAndTextMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {
    companion object {
        const val MAX_IMAGE_SIZE = 540

        fun create(parent: ViewGroup): ImageAndTextMessageViewHolder {
            var view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_image_and_text_item, parent, false)
            return ImageAndTextMessageViewHolder(view)
        }
    }

    val contentImage: ImageView? by lazy { itemView.findViewById(R.id.ivContentImage) }
    val contentText: TextView? by lazy { itemView.findViewById(R.id.tvContent) }

    override fun bind(
        item: ChatMessage,
        holder: BaseMessageViewHolder,
        position: Int
    ) {
        // The cast throws if this holder is given any other message type.
        val message = item as ChatMessage.ImageAndTextMessage
        setMsgAlignment(false)

        val layoutParams = sizeImageParams(contentImage?.layoutParams, message)
        contentImage?.layoutParams = layoutParams

        contentText?.text = message.content

        // Permission is checked against the activity on top of ActivityStack.
        val effectivePath = if (ImageFileHelper.isExistingFilePath(message.path) && XXPermissions.isGranted(
                ActivityStack.instance.top(), "android.permission.READ_MEDIA_IMAGES"
            )){
            message.path
        } else {
            message.url
        }
        ImageLoader.load(
            contentImage?.context,
            contentImage,
            effectivePath,
            contentImage?.context?.resources?.getDimension(R.dimen.dp_8)?.toInt() ?: 8
        )
        contentImage?.setOnClickListener { dispatchEvent(ChatEvent.ImageClick(effectivePath, position)) }
    }

    fun sizeImageParams(
        layoutParams: ViewGroup.LayoutParams?,
        msg: ChatMessage.ImageAndTextMessage
    ): ViewGroup.LayoutParams? {
        // The longer side becomes 540 px and the other side scales with integer division: 1080x720
        // gives 540x360, and 300x900 gives 180x540. A zero dimension falls back to a 540 square.
        // The given params object is changed in place and returned, and null stays null.
        if (msg.imgWidth == 0 || msg.imgHeight == 0) {
            layoutParams?.width = MAX_IMAGE_SIZE
            layoutParams?.height = MAX_IMAGE_SIZE
        } else if (msg.imgWidth > msg.imgHeight) {
            layoutParams?.width = MAX_IMAGE_SIZE
            layoutParams?.height = MAX_IMAGE_SIZE * msg.imgHeight / msg.imgWidth
        } else {
            layoutParams?.width = MAX_IMAGE_SIZE * msg.imgWidth / msg.imgHeight
            layoutParams?.height = MAX_IMAGE_SIZE
        }
        return layoutParams
    }
}
