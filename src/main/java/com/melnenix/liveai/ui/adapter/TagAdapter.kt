/*
 * Renders a list of strings as tags, each shown as the prefix followed by the item. The prefix
 * defaults to "#". onCreateViewHolder chooses one of three layouts from the constructor values
 * alone, so every row in one adapter uses the same holder and viewType plays no part. All three
 * holders bind in the same way and differ only in the layout they inflate.
 */
package com.melnenix.liveai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter

class TagAdapter(
    context: Context,
    private val tag: String = "#",
    private val type: String? = null
) : BaseListAdapter<String>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // type is checked first. For example, TagAdapter(ctx, "@", "1") still yields
        // SoundTagViewHolder. Without type "1", the prefix "#" selects TagViewHolder, and any
        // other prefix selects RoleTagViewHolder.
        if (type == "1") {
            return SoundTagViewHolder()
        }
        if (tag == "#") {
            return TagViewHolder()
        }
        return RoleTagViewHolder()
    }

    inner class SoundTagViewHolder :
        BaseViewHolder(R.layout.tag_add_sound_item) {

        val tagView: TextView? by lazy { findViewById(R.id.tvTags) }

        @SuppressLint("SetTextI18n")
        override fun bindData(position: Int) {
            val item = getItem(position) ?: return
            // This is plain concatenation with no separator: prefix "#" and item "music" give
            // "#music".
            tagView?.text = tag + item
        }
    }

    inner class TagViewHolder :
        BaseViewHolder(R.layout.tag_item) {

        val tagView: TextView? by lazy { findViewById(R.id.tvTags) }

        @SuppressLint("SetTextI18n")
        override fun bindData(position: Int) {
            val item = getItem(position) ?: return
            tagView?.text = tag + item
        }
    }

    inner class RoleTagViewHolder :
        BaseViewHolder(R.layout.tag_role_details_item) {

        val tagView: TextView? by lazy { findViewById(R.id.tvTags) }

        @SuppressLint("SetTextI18n")
        override fun bindData(position: Int) {
            val item = getItem(position) ?: return
            tagView?.text = tag + item
        }
    }
}
