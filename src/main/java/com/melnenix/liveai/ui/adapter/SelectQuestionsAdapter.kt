/*
 * Shows dictionary options in a two-column grid and tracks which ones are selected by their
 * adapter position. Taps select or deselect a row within the limits set by minSelectCount and
 * maxSelectCount. When both limits are 1, the grid acts as single choice. After each tap the
 * optional listener is told the tapped position, and bind redraws each row from the selectedItems
 * map.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.view.ShapeTextView
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.SystemDictApi
import base.BaseRecyclerAdapter.ItemClickListener

/**
 * 选择列表
 */
class SelectQuestionsAdapter(
    context: Context,
    private val listener: OnItemSelectListener? = null
) : BaseListAdapter<SystemDictApi.Data>(context), ItemClickListener {
    /**
     * Together with maxSelectCount, this only affects whether a selected row can be deselected,
     * via isSingleChoice. It is not checked as a lower bound anywhere else.
     */
    var minSelectCount = 1
    var maxSelectCount = Int.MAX_VALUE
    /**
     * The keys are adapter positions, so a selection follows the position and not the item stored
     * there.
     */
    val selectedItems = HashMap<Int, Any>()

    init {
        setOnItemClickListener(this)
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 2)
    }

    /**
     * Each position must hold an item, because getItem is cast to Data without a null check. These
     * selections are added without checking maxSelectCount.
     */
    fun selectPositions(vararg positions: Int) {
        positions.forEach {
            selectedItems[it] = getItem(it) as SystemDictApi.Data
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return SelectQuestionsViewHolder()
    }

    /**
     * With min 1 and max 1, a tap on the selected row is ignored, so exactly one row stays
     * selected. With min 0 and max 1, the same tap deselects it.
     */
    private fun isSingleChoice() = (maxSelectCount == 1 && minSelectCount == 1)
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {

        if (selectedItems.containsKey(position)) {
            //不是单选的话，删除
            if (isSingleChoice().not()) {
                selectedItems.remove(position)
                notifyItemChanged(position)
            }
        } else {
            //最大值是1的话，直接让其清空再插入
            if (maxSelectCount == 1) {
                selectedItems.clear()
                notifyDataSetChanged()
            }
            // For example, with max 3 and {0, 2, 5} selected, tapping 7 shows the hint formatted
            // with 3 and leaves the selection as it was.
            if (selectedItems.size >= maxSelectCount) {
                Toaster.show(
                    String.format(
                        getString(R.string.select_max_hint)!!,
                        maxSelectCount
                    )
                )
            } else {
                selectedItems[position] = getItem(position) as SystemDictApi.Data
                notifyItemChanged(position)
            }
        }
        // This is called on every tap, including taps that were refused or ignored, so the
        // listener should read selectedItems and not assume that something changed.
        listener?.onItemSelected(position)
    }

    /**
     * Puts the adapter into single-choice mode. It neither clears selectedItems nor redraws the
     * rows.
     */
    fun reset() {
        maxSelectCount = 1
        minSelectCount = 1
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

    inner class SelectQuestionsViewHolder : BaseViewHolder(R.layout.sel_questions_item) {
        private val contentView: ShapeTextView? by lazy { findViewById<ShapeTextView>(R.id.tv_content) }
        private val checkIcon: ImageView? by lazy { findViewById<ImageView>(R.id.iv_checked) }

        override fun bind(position: Int) {
            getItem(position)?.let { item ->
                val selected = selectedItems.containsKey(position)
                contentView?.text = item.label
                contentView?.let {
                    it.shapeDrawableBuilder
                        .setStrokeColor(
                            if (selected) ContextCompat.getColor(context, R.color.cr_a05cff)
                            else ContextCompat.getColor(context, R.color.transparent)
                        )
                        .setSolidColor(
                            ContextCompat.getColor(context, if (selected) R.color.cr_a05cff_10 else R.color.cr_1f2937)
                        )
                        .intoBackground()
                    it.setTextColor(
                        if (selected) ContextCompat.getColor(context, R.color.cr_a05cff)
                        else ContextCompat.getColor(context, R.color.white)
                    )
                }
                checkIcon?.visibility = if (selected) View.VISIBLE else View.GONE
            }
        }
    }
}
