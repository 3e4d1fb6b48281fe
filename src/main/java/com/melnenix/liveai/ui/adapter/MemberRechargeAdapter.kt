/*
 * Shows recharge packages in a three-column grid and keeps the chosen one in the adapter's
 * selection helper. The adapter listens to its own item clicks, so a tap selects a package, while
 * callers can also select or clear in code. getSelectedItems exposes the result keyed by position,
 * and each row draws its stroke from the selection state at bind time.
 */
package com.melnenix.liveai.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.shape.layout.ShapeLinearLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.app.BaseListAdapter2
import com.melnenix.liveai.http.api.UserRechargeCategoryInfoApi
import base.BaseRecyclerAdapter

/**
 * The candy packages, three to a row; one package at a time is selected, by tap or by
 * [setSelectedPosition].
 */
class MemberRechargeAdapter(context: Context) :
    BaseListAdapter2<UserRechargeCategoryInfoApi.RechargePackage>(context),
    BaseRecyclerAdapter.ItemClickListener {

    init {
        // Registers itself, so taps reach onItemClick without any outside listener.
        setOnItemClickListener(this)
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 3)
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Tapping the package that is already selected does nothing, so a tap never clears the
        // choice.
        if (!isSelected(position)) setSelected(position)
    }

    fun clearSelection() = clearSelected()

    fun setSelectedPosition(position: Int) = setSelected(position)

    /** The selected packages by position. */
    fun getSelectedItems(): Map<Int, UserRechargeCategoryInfoApi.RechargePackage> =
        getSelectHelper().selectedMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RechargeViewHolder {
        return RechargeViewHolder()
    }

    inner class RechargeViewHolder :
        BaseListAdapter<UserRechargeCategoryInfoApi.RechargePackage>.BaseViewHolder(R.layout.member_recharge_list_item) {
        private val bodyView by lazy { findViewById<ShapeLinearLayout>(R.id.sllBody) }
        private val numView by lazy { findViewById<TextView>(R.id.tvNum) }
        private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val priceView by lazy { findViewById<TextView>(R.id.tvPrice) }
        private val firstView by lazy { findViewById<TextView>(R.id.tvFirst) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            numView?.text = item.show_num
            titleView?.text = item.show_title
            // The price gets a yuan sign in front, so a value of 30 shows as ¥30.
            priceView?.text = "¥${item.show_pay_price}"
            // The first-charge badge shows only when is_first_charge is exactly 1.
            firstView?.visibility = if (item.is_first_charge == 1) View.VISIBLE else View.GONE
            // The stroke is set for both states on every bind, so a recycled row does not keep
            // another row's highlight.
            val stroke = if (isSelected(position)) R.color.cr_d7b9ff else R.color.transparent
            bodyView?.shapeDrawableBuilder?.setStrokeColor(ContextCompat.getColor(getContext(), stroke))
                ?.intoBackground()
        }
    }
}
