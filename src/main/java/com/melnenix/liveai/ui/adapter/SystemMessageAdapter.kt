/*
 * Binds each system notice: title and text as given, create_time formatted as a date, and a
 * picture shown only when the item has one.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.bean.SystemMessagesBean
import com.melnenix.liveai.util.DateUtils
import image.ImageLoader
import java.util.Date

/**
 * The rows of the system notices: title, text, time (create_time in seconds) and an optional
 * picture.
 */
class SystemMessageAdapter(context: Context) : BaseListAdapter<SystemMessagesBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : BaseViewHolder(R.layout.message_system_item) {
        private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val contentView by lazy { findViewById<TextView>(R.id.tvContent) }
        private val timeView by lazy { findViewById<TextView>(R.id.tvTime) }
        private val imageView by lazy { findViewById<ImageView>(R.id.ivImage) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            titleView?.text = item.title
            contentView?.text = item.content
            // create_time is in seconds and Date takes milliseconds, so the value is multiplied by
            // 1000L as a Long; for example, 90 seconds becomes 90000 milliseconds. A null time
            // becomes 0, the epoch.
            timeView?.text = DateUtils.formatDate(Date((item.create_time ?: 0) * 1000L), "yyyy-MM-dd HH:mm")
            // Visibility is set in both branches, so a recycled row never shows or hides a picture
            // because of the row it held before.
            if (item.image.isNullOrEmpty()) {
                imageView?.visibility = View.GONE
            } else {
                imageView?.visibility = View.VISIBLE
                ImageLoader.load(getContext(), imageView, item.image)
            }
        }
    }
}
