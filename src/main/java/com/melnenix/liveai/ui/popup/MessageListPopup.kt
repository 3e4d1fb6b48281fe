/*
 * Shows a popup list of message categories, each row with an icon, a name and a check mark on
 * selected rows. The Builder inflates the layout, hands an Adapter to the RecyclerView, loads four
 * default entries and plays an enter animation on the list container. Selection lives in the
 * adapter's selected map, keyed by row position. Builder calls add marks to it, while a row tap
 * replaces them with the tapped row, may schedule dismissal and then notifies the listener.
 * Tapping the outer parent view closes the popup.
 */
package com.melnenix.liveai.ui.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import extensions.scaleIn as playEnterAnimation
import base.BasePopup
import base.BaseRecyclerAdapter

class MessageListPopup {
    // Adapter
    class Adapter(context: Context) : BaseListAdapter<Info>(context) {
        /**
         * A row shows its check mark exactly when its position is a key here, so a mark follows
         * the position, not the item placed there.
         */
        val selected = HashMap<Int, Any>()


        /**
         * Adds marks without clearing earlier ones, so repeated calls can leave several rows
         * checked, then redraws every row.
         */
        fun markSelected(vararg positions: Int) {
            for (position in positions) {
                selected[position] = getItem(position) as Info
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return ViewHolder()
        }


        inner class ViewHolder : BaseListAdapter<Info>.BaseViewHolder(
            R.layout.message_list_popup_item) {
            private val iconView : ImageView? by lazy {
                findViewById(R.id.ivIcon)
            }
            private val nameView : TextView? by lazy {
                findViewById(R.id.tvName)
            }
            private val selectedView : ImageView? by lazy {
                findViewById(R.id.ivSelected)
            }

            override fun onBindView(position: Int) {
                val data = getItem(position) as Info
                nameView?.text = data.name
                data.icon?.let {
                    iconView?.setImageResource(it)
                }

                // Both branches set visibility because holders are reused, and a reused holder
                // would otherwise keep the previous row's check mark.
                if (selected.containsKey(position)) {
                    selectedView?.visibility = View.VISIBLE
                }else{
                    selectedView?.visibility = View.GONE
                }
            }
        }
    }

    // Data
    class Info(
        @DrawableRes
        var icon: Int?,
        var name: String,
    )

    // Listener
    interface Listener<T> {

        /**
         * 条目被选择回调
         */
        fun onItemSelected(
            popupWindow: BasePopup<*>?,
            position: Int,
            data: T,
        )
    }

    // Builder
    class Builder(context: Context) : BasePopup.Builder<Builder>(context),
        BaseRecyclerAdapter.OnItemClickListener {
        // View
        private val lineView: View? by lazy {
            findViewById(R.id.vLine)
        }
        private val frameLayout: FrameLayout? by lazy {
            findViewById(
                R.id.flList)
        }
        private val recyclerView: RecyclerView? by lazy {
            findViewById(
                R.id.rvList)
        }

        // Adapter
        private val adapter: Adapter

        /**
         * setListener accepts a listener of any element type and stores it under this type so
         * onItemClick can pass the row's item directly.
         */
        private var listener: Listener<Any>? = null
        private var autoDismiss = true

        init {
            // The content view must be set first, because the lazy view lookups and the adapter
            // wiring below resolve against it.
            setContentView(R.layout.message_list_popup)
            setOnClickListener(intArrayOf(R.id.llParent))

            adapter = Adapter(getContext())
            adapter.setOnItemClickListener(this)
            recyclerView?.let {
                it.adapter = adapter
            }

            setGravity(0)

            // Defaults that callers can replace with setData; selection by name matches these
            // strings exactly.
            val data = mutableListOf<Info>()
            data.add(Info(R.drawable.message_interaction_all_icon, "全部消息"))
            data.add(Info(R.drawable.message_interaction_get_icon, "收到的评论"))
            data.add(Info(R.drawable.message_interaction_send_icon, "发出的评论"))
            data.add(Info(R.drawable.message_interaction_get_like_icon, "收到的点赞"))
            setData(data)

            frameLayout?.playEnterAnimation()
        }

        fun setAutoDismiss(dismiss: Boolean): Builder {
            autoDismiss = dismiss
            return this
        }

        fun setData(data: List<Info>): Builder {
            adapter.setData(data)
            return this
        }

        /**
         * Only llParent was registered for clicks in init, so only taps on it close the popup.
         */
        override fun onClick(view: View) {
            if (view.id == R.id.llParent) {
                dismiss()
            }
        }

        fun setListener(listener: Listener<out Any>?): Builder {
            this.listener = listener as Listener<Any>?
            return this
        }

        fun selectItem(position: Int): Builder {
            adapter.markSelected(position)
            return this
        }

        /**
         * Marks every row whose name matches, so duplicate names mark several rows; with no match
         * the selection is left unchanged.
         */
        fun selectByName(name: String): Builder {
            for ((index, _adapterInfo) in adapter.getData().withIndex()) {
                if (_adapterInfo.name == name) {
                    selectItem(index)
                }
            }
            return this
        }


        /**
         * The height goes straight into LayoutParams, so it is in pixels; without a vLine view
         * nothing changes.
         */
        fun setLineHeight(height: Int): Builder {
            var lineViewParams: ViewGroup.LayoutParams? = null
            lineView?.let {
                lineViewParams = it.layoutParams
                lineViewParams?.height = height
                it.layoutParams = lineViewParams
            }
            return this
        }

        override fun onItemClick(
            recyclerView: RecyclerView?,
            itemView: View?,
            position: Int,
        ) {
            // Clearing and redrawing all rows, then marking one, gives single selection: if rows 0
            // and 2 were marked and row 1 is tapped, only row 1 stays checked.
            adapter.selected.clear()
            adapter.notifyDataSetChanged()
            adapter.selected[position] = adapter.getItem(position)
            adapter.notifyItemChanged(position)

            // The popup closes 250 ms after the tap, while the listener below runs at once, before
            // that dismissal.
            if (autoDismiss) {
                postDelayed({
                    dismiss()
                }, 250)
            }

            listener?.onItemSelected(getPopupWindow(), position, adapter.getItem(position))
        }
    }

}
