/*
 * Shows a list of strings, one per row, in the tv_content text view of teen_mode_item.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter

class TeenModeAdapter(context: Context) : BaseListAdapter<String>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeenModeViewHolder {
        return TeenModeViewHolder()
    }

    inner class TeenModeViewHolder : BaseViewHolder(R.layout.teen_mode_item) {
        private val contentText by lazy { findViewById<TextView>(R.id.tv_content) }

        override fun bind(position: Int) {
            // A null item leaves the previous text in place.
            getItem(position)?.let { contentText?.text = it }
        }
        
    }
}
