/*
 * Lists chat models for selection, one row per model with its name, description, per-message
 * price, daily free quota and VIP badge. Rows are built by ChatModelViewHolder, which reads the
 * item at its position and asks the adapter whether that position is selected. Clicking a row
 * hands it to the adapter's select helper together with the adapter's select mode. Selection state
 * lives in that helper, not here.
 */
package com.melnenix.liveai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.shape.layout.ShapeRelativeLayout
import com.melnenix.liveai.app.BaseListAdapter2
import com.melnenix.liveai.http.api.GetChatModelListApi
import com.zhike.naitangai.R
import extensions.toIntOrDefault

class ChatModelAdapter(context: Context) : BaseListAdapter2<GetChatModelListApi.BeanItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatModelViewHolder {

        return ChatModelViewHolder()
    }


    /**
     * Each view is looked up once, on first access, and then cached for the life of this holder.
     */
    inner class ChatModelViewHolder : BaseViewHolder(R.layout.chat_model_sel_item) {

        val parentLayout: ShapeRelativeLayout? by lazy { findViewById(R.id.srlParent) }
        val nameText: TextView? by lazy { findViewById(R.id.tvName) }
        val contentText: TextView? by lazy { findViewById(R.id.tvContent) }
        val moneyText: TextView? by lazy { findViewById(R.id.tvMoney) }
        val freeNumText: TextView? by lazy { findViewById(R.id.tvFreeNum) }

        val vipIcon: ImageView? by lazy { findViewById(R.id.ivVip) }
        val checkedIcon: ImageView? by lazy { findViewById(R.id.ivChecked) }
        val freeIcon: ImageView? by lazy { findViewById(R.id.ivFree) }


        /**
         * 处理列表项点击事件
         */
        private fun handleItemClick(adapter: ChatModelAdapter, position: Int, item: GetChatModelListApi.BeanItem, view: View) {
            // Whether this toggles a single choice or one of many depends on the mode passed in;
            // the helper owns the selected set that isItemSelected reads back.
            adapter.getSelectHelper().toggleItem(position, item, adapter.getSelectMode())
        }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {

            val item = getItem(position) as GetChatModelListApi.BeanItem
            nameText?.text = item.name
            contentText?.text = item.describe
            // For example, money "2" shows as "2 糖果/条消息".
            moneyText?.text = "${item.money} 糖果/条消息"

            // With free_num "3" the row reads "（每日限免3条）" and shows the free icon; a value of zero
            // or below hides both.
            if (item.free_num.toIntOrDefault() > 0 ) {
                freeNumText?.text = "（每日限免${item.free_num}条）"
                freeNumText?.visibility = View.VISIBLE
                freeIcon?.visibility = View.VISIBLE
            } else {
                freeNumText?.visibility = View.GONE
                freeIcon?.visibility = View.GONE
            }

            // is_vip is compared as a string, so only "1" gets the exclusive icon and every other
            // value gets the free-chat icon.
            when (item.is_vip) {
                "1" -> {
                    vipIcon?.setImageResource(R.mipmap.home_mode_vip_exclusive_icon)
                }
                else -> {
                    vipIcon?.setImageResource(R.mipmap.home_mode_vip_freechat_icon)
                }
            }

            // Both branches set the stroke and rebuild the background, because a recycled holder
            // still carries the previous row's border.
            if (isItemSelected(position)) {
                checkedIcon?.visibility = View.VISIBLE
                parentLayout?.shapeDrawableBuilder?.setStrokeColor((ContextCompat.getColor(context, R.color.cr_a05cff)))?.intoBackground()
            } else {
                checkedIcon?.visibility = View.INVISIBLE
                parentLayout?.shapeDrawableBuilder?.setStrokeColor((ContextCompat.getColor(context, R.color.transparent)))?.intoBackground()
            }

            // The listener is set again on every bind, so it captures the position and item of the
            // latest bind.
            parentLayout?.setOnClickListener { view ->
                handleItemClick (this@ChatModelAdapter, position, item, view)
            }

        }


    }
}
