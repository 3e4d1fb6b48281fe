package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter

/**
 * The membership benefits: one row a benefit, with an optional value beside its title.
 */
class MemberAdapter(context: Context) : BaseListAdapter<MemberAdapter.MemberItem>(context) {

    /**
     * A benefit; value is shown after the title and hidden when null or empty.
     */
    data class MemberItem(val title: String?, val value: String? = null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        return MemberViewHolder()
    }

    inner class MemberViewHolder : BaseViewHolder(R.layout.member_list_item) {
        private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val valueView by lazy { findViewById<TextView>(R.id.tvContent) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            titleView?.text = item.title
            valueView?.text = item.value
            valueView?.visibility = if (item.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
