/*
 * Shows SystemDictApi.Data options as labelled cells in a two-column grid and keeps the user's
 * picks in selectedItems, keyed by adapter position. A tap goes to onItemClick, which adds or
 * removes a pick within the limits of maxCount and selectionMode, redraws the affected rows and
 * then tells the optional listener. ReasonHolder.bind reads selectedItems to draw each cell as
 * picked or not.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import com.hjq.shape.view.ShapeTextView
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.SystemDictApi

class ReasonSelectAdapter(context: Context,private val listener: OnItemSelectListener? = null) : BaseListAdapter<SystemDictApi.Data>(context), BaseRecyclerAdapter.ItemClickListener {
    // 选择模式，单选或多选
    var selectionMode: Int = 1
    // 最大选择数量
    var maxCount: Int = Int.MAX_VALUE
    // 选中的部分数据
    val selectedItems: HashMap<Int, Any> = HashMap()

    init {
        // Registers the adapter itself, so every tap on a row reaches onItemClick below.
        setOnItemClickListener(this)
    }

    override fun onCreateLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    /**
     * Adds each given position without checking maxCount or dropping earlier picks, then redraws
     * all rows; each position must point at an existing item, because the getItem result is cast
     * to a non-null type.
     */
    fun selectItems(vararg positions: Int) {
        // 遍历所有要选中的索引，并将这些项标记为选中状态
        for (position in positions) {
            selectedItems[position] = getItem(position) as SystemDictApi.Data
        }
        // 通知适配器数据集已更改
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter<SystemDictApi.Data>.BaseViewHolder {
        return ReasonHolder()
    }

    /**
     * With the defaults (maxCount Int.MAX_VALUE, selectionMode 1) this is false, so a second tap
     * on a picked cell unpicks it.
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
            // With a limit of one, the old pick is dropped first so that the new tap replaces it;
            // the size is then 0, so the check below always passes.
            if (maxCount == 1) {
                selectedItems.clear()
                notifyDataSetChanged()
            }
            // Example: with maxCount 3 and three picks, tapping a fourth cell shows the hint and
            // leaves the selection unchanged.
            if (selectedItems.size >= maxCount) {
                // 如果已经选择了最大数量的项，显示提示信息
                Toaster.show(String.format(getString(R.string.select_max_hint)!!, maxCount))
            } else {
                // 否则，选择当前项
                selectedItems[position] = getItem(position) as SystemDictApi.Data
                notifyItemChanged(position)
            }
        }
        // Fires on every tap, even when nothing changed or only the hint was shown.
        listener?.onItemSelected(position)
    }

    /**
     * Makes isSingleSelection true but keeps the current picks and does not redraw.
     */
    fun resetSelection() {
        maxCount = 1
        selectionMode = 1
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

    inner class ReasonHolder : BaseListAdapter<SystemDictApi.Data>.BaseViewHolder(R.layout.sel_reason_item) {
        val contentView: ShapeTextView? by lazy { findViewById(R.id.tv_content) }
        val checkedView: ImageView? by lazy { findViewById(R.id.iv_checked) }

        /**
         * Sets both the picked and unpicked look on every bind, because reused holders would
         * otherwise keep the previous row's colors and check mark.
         */
        override fun bind(position: Int) {
            getItem(position)?.run {
                contentView?.text = label
                contentView?.apply {
                    shapeDrawableBuilder
                        .setStrokeColor(if (selectedItems.containsKey(position))ContextCompat.getColor(this@ReasonSelectAdapter.getContext(),R.color.cr_a05cff) else ContextCompat.getColor(this@ReasonSelectAdapter.getContext(),R.color.transparent))
                        .setSolidColor(if (selectedItems.containsKey(position))ContextCompat.getColor(this@ReasonSelectAdapter.getContext(),R.color.cr_a05cff_10) else ContextCompat.getColor(this@ReasonSelectAdapter.getContext(),R.color.cr_1f2937))
                        .intoBackground()
                    setTextColor(if (selectedItems.containsKey(position)) ContextCompat.getColor(this@ReasonSelectAdapter.getContext(),R.color.cr_a05cff) else ContextCompat.getColor(this@ReasonSelectAdapter.getContext(),R.color.white))
                }
                checkedView?.visibility = if (selectedItems.containsKey(position)) View.VISIBLE else View.GONE
            }
        }
    }
}
