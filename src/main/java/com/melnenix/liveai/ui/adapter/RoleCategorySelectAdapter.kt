/*
 * Shows SystemDictApi.Data categories as labelled cells in a three-column grid and records picks
 * in selectedItems under their adapter position. onItemClick toggles a pick, replaces it when
 * maxCount is 1, or refuses it once the limit is reached; it then notifies the optional listener.
 * RoleCategoryHolder.bind turns each recorded position into a gradient cell and every other
 * position into a plain grey one.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.view.ShapeTextView
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.SystemDictApi

class RoleCategorySelectAdapter(context: Context,private val listener: OnItemSelectListener? = null) : BaseListAdapter<SystemDictApi.Data>(context), BaseRecyclerAdapter.ItemClickListener {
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
        return GridLayoutManager(context, 3)
    }

    fun selectItems(vararg positions: Int) {
        // 遍历所有要选中的索引，并将这些项标记为选中状态
        for (position in positions) {
            // Keys are positions, so a pick stays tied to an index rather than to an item; each
            // index must be valid because the looked-up item is cast to a non-null type.
            selectedItems[position] = getItem(position) as SystemDictApi.Data
        }
        // 通知适配器数据集已更改
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListAdapter<SystemDictApi.Data>.BaseViewHolder {
        return RoleCategoryHolder()
    }

    /**
     * Only this combination blocks unpicking: with maxCount 1 and selectionMode 2, a second tap on
     * the picked cell still removes it.
     */
    val isSingleSelection: Boolean
        get() = this.maxCount == 1 && this.selectionMode == 1

    /**
     * Flow for a tap on an unpicked cell: a single-pick limit first empties the map; otherwise a
     * full map (size equal to maxCount) keeps it unchanged and shows the formatted hint.
     */
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        if (selectedItems.containsKey(position)) {
            if (!isSingleSelection) {
                selectedItems.remove(position)
                notifyItemChanged(position)
            }
        } else {
            if (maxCount == 1) {
                selectedItems.clear()
                // Redraws every row, because the cleared pick may sit anywhere in the list, not
                // just at the tapped position.
                notifyDataSetChanged()
            }
            if (selectedItems.size >= maxCount) {
                // 如果已经选择了最大数量的项，显示提示信息
                Toaster.show(String.format(getString(R.string.select_max_hint)!!, maxCount))
            } else {
                // 否则，选择当前项
                selectedItems[position] = getItem(position) as SystemDictApi.Data
                notifyItemChanged(position)
            }
        }
        // Called whether the tap added, removed or refused a pick, so the listener should read
        // selectedItems rather than assume a change.
        listener?.onItemSelected(position)
    }

    fun resetSelection() {
        // Switches to strict single choice; existing picks stay and the list is not redrawn, so
        // the caller must clear or refresh it if needed.
        maxCount = 1
        selectionMode = 1
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }

    inner class RoleCategoryHolder : BaseListAdapter<SystemDictApi.Data>.BaseViewHolder(R.layout.sel_role_category_item) {
        val contentView: ShapeTextView? by lazy { findViewById(R.id.tvContent) }

        override fun bind(position: Int) {
            getItem(position)?.run {
                contentView?.text = label
                // Both branches set the background and the text color, since a reused holder still
                // shows the previous row's state.
                if (selectedItems.containsKey(position)){
                    contentView?.apply {
                        shapeDrawableBuilder.setSolidGradientColors(
                            ContextCompat.getColor(this@RoleCategorySelectAdapter.getContext(), R.color.cr_a05cff),
                            ContextCompat.getColor(this@RoleCategorySelectAdapter.getContext(), R.color.cr_b078ff))
                        .setSolidGradientOrientation(ShapeGradientOrientation.START_TO_END)
                        .intoBackground()
                        // This condition always holds inside the picked branch, so picked text is
                        // always white.
                        setTextColor(if (selectedItems.containsKey(position)) ContextCompat.getColor(this@RoleCategorySelectAdapter.getContext(), R.color.white) else ContextCompat.getColor(this@RoleCategorySelectAdapter.getContext(), R.color.cr_374151))
                    }
                } else {
                    contentView?.apply {
                        shapeDrawableBuilder.setSolidColor(ContextCompat.getColor(this@RoleCategorySelectAdapter.getContext(), R.color.cr_f3f4f6))
                            .intoBackground()
                        setTextColor(ContextCompat.getColor(this@RoleCategorySelectAdapter.getContext(), R.color.cr_374151))
                    }
                }
            }
        }
    }
}
