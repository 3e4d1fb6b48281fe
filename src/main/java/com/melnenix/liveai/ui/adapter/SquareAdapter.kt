/*
 * Shows AI info entries as cards in a two-column grid, with the image, name, content, a count and
 * an optional tag strip. Each bind applies the constructor's corner radius to the card, which
 * defaults to 0. It fills the texts, with "0" as the fallback count, and loads the image through
 * ImageLoader together with the bottom layout. When the entry has tags, a new TagAdapter with its
 * default "#" prefix is attached to the nested RecyclerView under a Flexbox layout manager. When
 * there are no tags, that list is hidden.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.hjq.shape.layout.ShapeRelativeLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.AiInfoApi
import image.ImageLoader
import extensions.StringUtils

class SquareAdapter(context: Context, private val radius: Float = 0f) :
    BaseListAdapter<AiInfoApi.Bean>(context) {

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        // A span count of 2 places two cards on each row.
        return GridLayoutManager(context, 2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SquareViewHolder {
        return SquareViewHolder()
    }

    inner class SquareViewHolder :
        BaseViewHolder(R.layout.square_list_fragment_item) {

        val cardView: CardView? by lazy { findViewById(R.id.cvParent) }
        val imageView: ImageView? by lazy { findViewById(R.id.ivImage) }
        val bottomLayout: ShapeRelativeLayout? by lazy { findViewById(R.id.srlBottom) }
        val nameView: TextView? by lazy { findViewById(R.id.tvName) }
        val contentView: TextView? by lazy { findViewById(R.id.tvContent) }
        val numView: TextView? by lazy { findViewById(R.id.tvNum) }
        val tagsView: RecyclerView? by lazy { findViewById(R.id.rvTags) }

        override fun bindData(position: Int) {
            val bean = getItem(position) ?: return
            cardView?.setRadius(radius)
            contentView?.text = bean.content
            nameView?.text = bean.name
            // StringUtils.orDefault supplies "0" as the fallback when bean.num has no usable
            // value.
            numView?.text = StringUtils.orDefault(bean.num, "0")
            ImageLoader.loadImage(context, imageView, bean.image, bottomLayout)

            val tags = bean.tags
            if (!tags.isNullOrEmpty()) {
                // A fresh adapter is built on every bind, using the defaults tag "#" and type
                // null. TagAdapter therefore creates TagViewHolder rows, and each shows "#" plus
                // the tag text.
                val tagAdapter: BaseListAdapter<String> = TagAdapter(context)
                val recyclerView = tagsView
                if (recyclerView != null) {
                    val manager = FlexboxLayoutManager(recyclerView.context)
                    manager.setFlexWrap(1)
                    manager.setFlexDirection(0)
                    manager.setJustifyContent(0)
                    // The layout manager and adapter are replaced on each bind, so a recycled cell
                    // never keeps the previous entry's tag list.
                    recyclerView.layoutManager = manager
                    recyclerView.adapter = tagAdapter
                    // Nested scrolling is switched off, so the small tag list inside a grid cell
                    // takes no part in nested scroll dispatch.
                    recyclerView.isNestedScrollingEnabled = false
                }
                tagAdapter.setData(bean.tags)
                // Visibility is set in both branches because the cell may be recycled from an
                // entry with the opposite tag state.
                tagsView?.visibility = View.VISIBLE
            } else {
                tagsView?.visibility = View.GONE
            }
        }
    }
}
