/*
 * Shows SystemDictApi.Data styles as image tiles with names in a grid that scrolls sideways in two
 * rows, and records picks in selectedItems keyed by adapter position. Taps go through onItemClick,
 * which applies the maxCount and selectionMode limits, redraws the changed tiles and then calls
 * the optional listener. StyleHolder.bind loads each tile's image from the item's url and shows
 * the mask overlay only on picked tiles.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.SystemDictApi
import image.ImageLoader

class StyleSelectAdapter(context: Context,private val listener: OnItemSelectListener? = null) : BaseListAdapter<SystemDictApi.Data>(context), BaseRecyclerAdapter.ItemClickListener {
    // 选择模式，单选或多选
    var selectionMode: Int = 1
    // 最大选择数量
    var maxCount: Int = Int.MAX_VALUE
    // 选中的部分数据
    val selectedItems: HashMap<Int, Any> = HashMap()

    init {
        setOnItemClickListener(this)
    }

    override fun onCreateLayoutManager(context: Context): RecyclerView.LayoutManager {
        // The horizontal orientation makes the span count 2 mean two rows, with new items adding
        // columns to the right.
        return GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
    }

    fun selectItems(vararg positions: Int) {
        // 遍历所有要选中的索引，并将这些项标记为选中状态
        for (position in positions) {
            // Each position must be a valid index; the entries are added on top of any existing
            // picks and may exceed maxCount.
            selectedItems[position] = getItem(position) as SystemDictApi.Data
        }
        // 通知适配器数据集已更改
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter<SystemDictApi.Data>.BaseViewHolder {
        return StyleHolder()
    }

    /**
     * When this is true, tapping the picked tile does nothing but still notifies the listener.
     */
    val isSingleSelection: Boolean
        get() = this.maxCount == 1 && this.selectionMode == 1

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (selectedItems.containsKey(position)) {
            if (!isSingleSelection) {
                selectedItems.remove(position)
                notifyItemChanged(position)
            }
        } else {
            // Clearing before the limit check lets a new tap replace the only pick; for example,
            // with pick {0} and a tap on 2, the result is {2}.
            if (maxCount == 1) {
                selectedItems.clear()
                notifyDataSetChanged()
            }
            // Reached only when maxCount is greater than 1 (or 0 or less), because a limit of 1
            // has just emptied the map.
            if (selectedItems.size >= maxCount) {
                // 如果已经选择了最大数量的项，显示提示信息
                Toaster.show(String.format(getString(R.string.select_max_hint)!!, maxCount))
            } else {
                // 否则，选择当前项
                selectedItems[position] = getItem(position) as SystemDictApi.Data
                notifyItemChanged(position)
            }
        }
        // Runs after every tap, whatever the outcome.
        listener?.onItemSelected(position)
    }

    /**
     * Leaves selectedItems and the drawn rows as they are.
     */
    fun resetSelection() {
        maxCount = 1
        selectionMode = 1
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

    inner class StyleHolder : BaseListAdapter<SystemDictApi.Data>.BaseViewHolder(R.layout.sel_style_item) {
        val imageView: ImageView? by lazy { findViewById(R.id.ivImage) }
        val maskView: ImageView? by lazy { findViewById(R.id.ivMaskView) }
        val nameView: TextView? by lazy { findViewById(R.id.tvName) }

        override fun bind(position: Int) {
            getItem(position)?.run {
                nameView?.text = label
                // Loads the image on every bind so that a reused tile gets the new item's picture,
                // with corners rounded by the dp_4 dimension in pixels.
                ImageLoader.loadRoundedImage(this@StyleSelectAdapter.getContext(), imageView, url, this@StyleSelectAdapter.getContext().resources.getDimensionPixelSize(R.dimen.dp_4))
                // Both states set the mask visibility and the name color, so a reused tile never
                // keeps the previous highlight.
                if (selectedItems.containsKey(position)){
                    maskView?.visibility = View.VISIBLE
                    nameView?.setTextColor(ContextCompat.getColor(this@StyleSelectAdapter.getContext(), R.color.cr_a05cff))
                } else {
                    maskView?.visibility = View.GONE
                    nameView?.setTextColor(ContextCompat.getColor(this@StyleSelectAdapter.getContext(), R.color.cr_374151))
                }
            }
        }
    }

}
