/*
 * Shows an image chat message in a bounded ImageView inside the chat list. The view is resized
 * from the message's pixel dimensions so the longer side is MAX_IMAGE_SIZE and the aspect ratio is
 * kept. It loads the local file when that file exists and image-reading permission is granted, and
 * otherwise the remote URL. A tap sends ChatEvent.ImageClick carrying whichever source was loaded
 * and the adapter position.
 */
package com.melnenix.liveai.chat.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import manager.ActivityStack
import app.chat.ChatMessage
import app.chat.event.ChatEvent
import image.ImageLoader
import app.media.ImageFileHelper
import com.hjq.permissions.XXPermissions
import com.zhike.naitangai.R

class ImageMessageViewHolder(itemView: View) : BaseMessageViewHolder(itemView) {

    val imageView by lazy { itemView.findViewById<ImageView>(R.id.ivContentImage) }

    companion object {
        /**
         * Length in pixels that the longer image side is scaled to; also used for both sides when
         * the dimensions are unknown.
         */
        const val MAX_IMAGE_SIZE = 540

        fun create(parent: ViewGroup): ImageMessageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.chat_messages_image_item, parent, false)
            return ImageMessageViewHolder(view)
        }
    }

    /**
     * Works on the params object it is given and returns that same object; a null input gives
     * null. Integer division truncates, so 1080x720 gives 540x360 and 600x1200 gives 270x540.
     */
    fun scaleLayoutParams(
        layoutParams: ViewGroup.LayoutParams?,
        msg: ChatMessage.ImageMessage
    ): ViewGroup.LayoutParams? {
        // A zero dimension would divide by zero below, so an unknown size falls back to a 540x540
        // square.
        if (msg.imgWidth == 0 || msg.imgHeight == 0) {
            layoutParams?.width = MAX_IMAGE_SIZE
            layoutParams?.height = MAX_IMAGE_SIZE
            return layoutParams
        }
        // Square images take the else branch and become 540x540.
        if (msg.imgWidth > msg.imgHeight)  {
            layoutParams?.width = MAX_IMAGE_SIZE
            layoutParams?.height = msg.imgHeight * MAX_IMAGE_SIZE / msg.imgWidth
        } else {
            layoutParams?.width = msg.imgWidth * MAX_IMAGE_SIZE / msg.imgHeight
            layoutParams?.height = MAX_IMAGE_SIZE
        }
        return layoutParams
    }

    private fun onImageClicked(url: String, position: Int, v: View) {
        dispatchEvent(ChatEvent.ImageClick(url, position))
    }

    override fun bind(item: ChatMessage, holder: BaseMessageViewHolder, position: Int) {
        val msg = item as ChatMessage.ImageMessage
        setMsgAlignment(false)
        // The params are assigned back so the view picks up the new size.
        imageView?.layoutParams = scaleLayoutParams(imageView?.layoutParams, msg)

        // 优先使用本地文件
        val path = if (ImageFileHelper.isExistingFilePath(msg.path)
            && XXPermissions.isGranted(ActivityStack.instance.top(), "android.permission.READ_MEDIA_IMAGES")) {
            msg.path
        } else {
            msg.url
        }

        // The dimension comes from R.dimen.dp_8 when a context is available, else the literal 8.
        ImageLoader.load(
            imageView?.context, imageView, path, imageView?.context?.resources
                ?.getDimension(R.dimen.dp_8)?.toInt() ?: 8
        )
        // The listener captures the path chosen during this bind, so the click reports the source
        // that was actually loaded.
        imageView?.setOnClickListener {
            onImageClicked(path, position, it)
        }
    }
}
