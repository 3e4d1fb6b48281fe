/*
 * Shows a list of inspiration text lines. Each string item is written into its row's content text
 * view.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melnenix.liveai.app.BaseListAdapter
import com.zhike.naitangai.R

class InspirationAdapter(context: Context) : BaseListAdapter<String>(context)  {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InspirationViewHolder {

        return InspirationViewHolder()
    }


    inner class InspirationViewHolder : BaseViewHolder(R.layout.chat_inspiration_item) {

        val writeButton: ImageView? by lazy { findViewById(R.id.ivBtnWrite) }
        val contentText: TextView? by lazy { findViewById(R.id.tvContent) }
        val detailsButton: ImageView? by lazy { findViewById(R.id.ivBtnDetails) }

        override fun bind(position: Int) {

            // The text is set only when getItem returns a non-null value.
            getItem(position)?.let{
                contentText?.text = it
            }

        }
    }
}
