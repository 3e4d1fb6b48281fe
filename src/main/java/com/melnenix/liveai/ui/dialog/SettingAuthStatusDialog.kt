/*
 * Offers a two-option, single-choice list in a dialog and reports the chosen option on confirm.
 * The Builder fills SettingAuthStatusAdapter with two SettingAuthStatusAdapterBean rows,
 * preselects position 0, and in the confirm handler reads the adapter's selectedItems map and
 * passes one bean to OnSelectListener. The adapter keeps the selection as a map from position to
 * item. bind reads this map to tick each checkbox, and onItemClick updates it. selectIndex and
 * useDramaAuthOptions can be called after construction to change the preselection or the row
 * texts.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.Toaster
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import base.BaseRecyclerAdapter
import base.BaseDialog as DialogView

/**
 * 设置可见性（公开可聊 / 隐身）的选择弹窗
 */
class SettingAuthStatusDialog {

    class Builder(context: Context) : DialogView.Builder<Builder>(context) {
        private val rvList: RecyclerView? by lazy { findViewById<RecyclerView?>(R.id.rv_list) }
        private var listener: OnSelectListener? = null
        /**
         * Created in init before the list and the confirm handler use it, so it can be a non-null
         * val.
         */
        private val adapter: SettingAuthStatusAdapter

        init {
            setContentView(R.layout.setting_auth_status_dialog)
            setOnClickListener(R.id.iv_close)
            val data = ArrayList<SettingAuthStatusAdapterBean>().apply {
                add(SettingAuthStatusAdapterBean("公开可聊", "该智能体会被公开", 0))
                add(SettingAuthStatusAdapterBean("隐身", "该智能体仅自己可见", 1))
            }
            adapter = SettingAuthStatusAdapter(getContext())
            adapter.setData(data)
            adapter.setSingleSelectMode()
            // Single-select mode is set before preselecting, so the first row starts ticked and
            // cannot be unticked by tapping it.
            adapter.selectPositions(0)
            rvList?.setAdapter(adapter)
            setOnConfirmListener { dialog->
                // 取已选择项中的最后一项
                var itemBean: SettingAuthStatusAdapterBean? = null
                // In the single-select setup the map holds one entry, so that bean is passed. With
                // more entries, HashMap iteration order decides which one wins, and an empty map
                // passes null.
                for ((_, value) in adapter.selectedItems) {
                    itemBean = value as SettingAuthStatusAdapterBean
                }
                listener?.onSelect(dialog, itemBean)
            }
        }

        fun setListener(listener: OnSelectListener?): Builder {
            this.listener = listener
            return this
        }

        /** 剧情相关文案 */
        fun useDramaAuthOptions(): Builder {
            val data = ArrayList<SettingAuthStatusAdapterBean>().apply {
                add(SettingAuthStatusAdapterBean("公开可聊", "该剧情会被公开分发", 0))
                add(SettingAuthStatusAdapterBean("隐身", "该剧情不会被分发，不可被分享，但可被连接者找到", 1))
            }
            // Keeps the same 0 and 1 types in the same order, so a selection keyed by position
            // still refers to the matching option.
            adapter.setData(data)
            return this
        }

        /** 选中指定位置 */
        fun selectIndex(index: Int): Builder {
            // An out-of-range index, such as 2 or -1 with two rows, leaves the current selection
            // untouched. Otherwise the old selection is cleared, so exactly one position stays
            // selected.
            if (index in 0 until adapter.getCount()) {
                adapter.selectedItems.clear()
                adapter.selectPositions(index)
            }
            return this
        }

        override fun onClick(view: View) {
            if (view.id == R.id.iv_close) {
                dismiss()
            }
        }
    }
    interface OnSelectListener {

        /**
         * 选择回调
         */
        fun onSelect(dialog: DialogView?, itemBean: SettingAuthStatusAdapterBean?)
    }

    public class SettingAuthStatusAdapter(context: Context)
        : BaseListAdapter<SettingAuthStatusAdapterBean>(context), BaseRecyclerAdapter.ItemClickListener {

        //最大可选择数量 默认无穷大
        var maxSelectCount = Int.MAX_VALUE

        //选择模式 1：单选
        var selectMode = 1

        //已选择的列表
        val selectedItems = HashMap<Int, Any>()

        init {
            setItemClickListener(this)
        }

        /**
         * Stores each position with its current item and redraws every row. It neither clears the
         * map nor checks maxSelectCount, so callers clear first when replacing a selection.
         */
        fun selectPositions(vararg positions: Int){
            positions.forEach {
                selectedItems[it] = getItem(it)
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder()
        }

        fun isSingleSelectMode(): Boolean{
            // Both values must be 1; the clearing step in onItemClick checks only maxSelectCount.
            return maxSelectCount == 1 && selectMode == 1
        }

        inner class ItemViewHolder : BaseViewHolder(R.layout.setting_auth_status_item) {
            private val rbCheck: AppCompatCheckBox? by lazy { findViewById<AppCompatCheckBox?>(R.id.rb_check) }
            private val tvTitle: TextView? by lazy { findViewById<TextView?>(R.id.tv_title) }
            private val tvContent: TextView? by lazy { findViewById<TextView?>(R.id.tv_content) }


            override fun bind(position: Int) {
                val item = getItem(position)
                tvTitle?.text = item.name
                tvContent?.text = item.content
                rbCheck?.isChecked = selectedItems.containsKey(position)
            }
        }

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            // Example in single-select mode with row 0 selected: tapping row 0 returns without
            // change. Tapping row 1 clears the map, passes the size check (0 < 1), stores row 1
            // and redraws it. With maxSelectCount 3 and three rows selected, a fourth tap shows
            // the limit toast and stores nothing.
            if (selectedItems.containsKey(position)){
                if (isSingleSelectMode())
                    return //单选模式不允许再次取消选择
                selectedItems.remove(position)
            }else{
                //如果当前的为单选模式 需要先清空之前的选择
                if (maxSelectCount == 1){
                    selectedItems.clear()
                    notifyDataSetChanged()
                }
                if (selectedItems.size >= maxSelectCount){
                    Toaster.show(String.format(getString(R.string.select_max_hint), maxSelectCount))
                    return
                }
                selectedItems[position] = getItem(position)
            }
            notifyItemChanged(position)
        }

        fun setSingleSelectMode(){
            maxSelectCount = 1
            selectMode = 1
        }

    }

    public class SettingAuthStatusAdapterBean(val name: String, val content: String, val type: Int){

    }
}
