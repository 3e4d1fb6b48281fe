/*
 * Shows chat messages in a RecyclerView, picking a view holder from each message's type and
 * letting DiffUtil decide which rows to insert, move, rebind or patch. Identity is type, then
 * class, then id; content is compared on selected fields, and a changed content string is passed
 * as a payload so a holder can update only its text. Every created holder forwards its events to
 * the adapter's eventListener. updateItem replaces one message by id and resubmits the whole list
 * for diffing.
 */
package com.melnenix.liveai.chat.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatMessage
import app.chat.ChatMessage.AudioAndTextMessage
import app.chat.ChatMessage.ImageAndTextMessage
import app.chat.ChatMessage.ImageMessage
import app.chat.ChatMessage.TextMessage
import app.chat.event.ChatEvent
import com.melnenix.liveai.chat.adapter.viewholder.AudioTextViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.BaseMessageViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.ImageAndTextMessageViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.ImageMessageViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.IntroductionMessageViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.NoticeMessageViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.TextMessageViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.TextViewHolder
import com.melnenix.liveai.chat.adapter.viewholder.TipsMessageViewHolder
import com.melnenix.liveai.db.entity.MessageType

class ChatAdapter : ListAdapter<ChatMessage, BaseMessageViewHolder>(DiffCallback) {
    companion object {
        /**
         * DiffUtil的回调接口
         */
        object DiffCallback : DiffUtil.ItemCallback<ChatMessage>() {

            override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
                if (oldItem.type != newItem.type) return false // 类型不同,一定不是同一个item
                // takeIf yields null when the Kotlin classes differ, so the old id is then
                // compared with null instead of the new id.
                return oldItem.id == newItem.takeIf { oldItem::class == newItem::class }?.id
            }

            override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage): Boolean {
                if (oldItem::class != newItem::class) return false
                if (oldItem == newItem) return true // 相等
                // Only the listed fields count as content. Image and image-with-text items that are
                // not equal are always treated as changed, so any change to them rebinds.
                return when (oldItem) {
                    is TextMessage -> {
                        // The cast cannot fail because the class check at the top of this method
                        // has already passed.
                        oldItem.selectText == (newItem as TextMessage).selectText &&
                                oldItem.content == newItem.content &&
                                oldItem.status == newItem.status &&
                                oldItem.isMultiSelectMode == newItem.isMultiSelectMode
                    }

                    is AudioAndTextMessage -> {
                        val newItems = (newItem as AudioAndTextMessage)
                        oldItem.isMultiSelectMode == newItems.isMultiSelectMode &&
                                oldItem.status == newItems.status &&
                                oldItem.isLatestAiReply == newItems.isLatestAiReply &&
                                oldItem.isLoadingSound == newItems.isLoadingSound &&
                                oldItem.isPlaying == newItems.isPlaying &&
                                oldItem.duration == newItems.duration &&
                                oldItem.content == newItems.content
                    }

                    is ImageMessage -> false
                    is ImageAndTextMessage -> false
                    else -> false
                }
            }

            override fun getChangePayload(oldItem: ChatMessage, newItem: ChatMessage): Any? {
                return when {
                    // DiffUtil asks for a payload only for pairs that passed areItemsTheSame but
                    // failed areContentsTheSame. The result is the new content string when the
                    // text changed; otherwise it is null, which gives a full rebind.
                    oldItem is TextMessage -> if (oldItem.content == (newItem as TextMessage).content) null
                    else newItem.content

                    oldItem is AudioAndTextMessage -> if (oldItem.content == (newItem as AudioAndTextMessage).content) null
                    else newItem.content

                    else -> null
                }
            }
        }
    }

    // 事件回调
    var eventListener: ((ChatEvent) -> Unit)? = null

    override fun onBindViewHolder(
        holder: BaseMessageViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {

        if (payloads.isNotEmpty()) {
            val payload = payloads[0]
            // The cast relies on getChangePayload returning only content strings. Only the first
            // queued payload is read.
            holder.onTextUpdated(payload as String)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * The enum ordinal is the view type, and onCreateViewHolder turns it back with
     * values()[viewType]. For example, a message whose type is IMAGE round-trips to IMAGE. Both
     * sides use the same enum order within one run.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps up to five off-screen rows bound in the cache, so scrolling back to them does not
        // call onBindViewHolder again.
        recyclerView.setItemViewCacheSize(5)
    }

    // 重写onCreateViewHolder创建具体ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMessageViewHolder {
        // The forwarding lambda added below reads the adapter's eventListener each time an event
        // fires. Assigning a new listener later therefore also reaches holders that already exist.
        return when (MessageType.values()[viewType]) {
            MessageType.IMAGE -> ImageMessageViewHolder.create(parent)
            MessageType.IMAGE_AND_TEXT -> ImageAndTextMessageViewHolder.create(parent)
            // AUDIO gets TextViewHolder, and every type not listed here falls through to
            // TextMessageViewHolder.
            MessageType.AUDIO -> TextViewHolder.create(parent)
            MessageType.NOTICE -> NoticeMessageViewHolder.create(parent)
            MessageType.INTRODUCTION -> IntroductionMessageViewHolder.create(parent)
            MessageType.AUDIO_AND_TEXT -> AudioTextViewHolder.create(parent)
            MessageType.TIPS -> TipsMessageViewHolder.create(parent)
            else -> TextMessageViewHolder.create(parent)
        }.apply {
            // 将ViewHolder的事件转发给适配器的事件回调
            eventListener = { event -> this@ChatAdapter.eventListener?.invoke(event) }
        }
    }

    // 重写onBindViewHolder设置数据
    override fun onBindViewHolder(holder: BaseMessageViewHolder, position: Int) {
        val item = getItem(position)
        // bind receives the holder as well as the item, then bindTime gets this adapter and
        // bindStatus runs on the same item.
        holder.bind(item, holder, position)
        getItem(position).also {
            holder.bindTime(it, position, this)
            holder.bindStatus(it, position)
        }
    }

    override fun onViewRecycled(holder: BaseMessageViewHolder) {
        super.onViewRecycled(holder)
        // The tooltip is released when the row leaves the screen for the pool, before another
        // message can be bound into it.
        holder.releaseTooltip()
    }

    // 根据ID更新元素的工具方法
    fun updateItem(id: String, updater: (ChatMessage) -> ChatMessage) {
        val newList = currentList.toMutableList()
        // Only the first message with a matching id is replaced. If no id matches, nothing is
        // submitted.
        val index = newList.indexOfFirst { it.id == id }
        if (index != -1) {
            // The updater should return a new object. newList shares its elements with
            // currentList, so an instance changed in place looks unchanged to DiffUtil.
            newList[index] = updater(newList[index])
            submitList(newList)
        }
    }
}
