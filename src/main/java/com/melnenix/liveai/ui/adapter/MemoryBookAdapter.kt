/*
 * Binds the text of each memory from the memory list into one memory_book_item row; no other field
 * of the item is shown.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.MemoryListsApi

/**
 * The memories of a character's memory book, each with its "more" button.
 */
class MemoryBookAdapter(context: Context) : BaseListAdapter<MemoryListsApi.Data>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemoryViewHolder {
        return MemoryViewHolder()
    }

    /**
     * The content view is looked up once per holder and reused when the holder is recycled.
     */
    inner class MemoryViewHolder : BaseViewHolder(R.layout.memory_book_item) {
        private val contentView by lazy { findViewById<TextView>(R.id.tvContent) }

        override fun bind(position: Int) {
            // A null item or null content leaves the text empty.
            contentView?.text = getItem(position)?.content
        }
    }
}
