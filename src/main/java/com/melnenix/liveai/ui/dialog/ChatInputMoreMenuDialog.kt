/*
 * Shows a grid of icon-and-label menu entries in a dialog and reports which entry was tapped. The
 * Builder inflates the layout, attaches a MenuAdapter to the RecyclerView and loads four fixed
 * entries. createDialog then picks a plain dialog or a half-height bottom sheet, based on the
 * gesture-navigation flag and the SDK level. A tap dismisses the dialog and then hands the dialog,
 * the position and the entry's name to the registered OnItemClickListener. MenuAdapter lays the
 * entries out four per row and binds each MenuItem's icon and name into its row view.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import base.BottomSheetDialogView
import base.BaseDialog as DialogView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter

/**
 * 聊天输入更多菜单弹窗
 */
class ChatInputMoreMenuDialog {

    class Builder(context: Context) :
        DialogView.Builder<Builder>(context),
        BaseRecyclerAdapter.ItemClickListener {
        /**
         * The lookup runs on first access, which happens in init after setContentView, so the
         * layout containing rvList already exists.
         */
        private val recyclerViewLazy by lazy { findViewById<RecyclerView>(R.id.rvList) }
        /**
         * This single adapter instance both renders the entries and resolves clicked positions
         * back to MenuItems in onItemClick.
         */
        private val adapter: MenuAdapter = MenuAdapter(getContext())
        private var listener: OnItemClickListener<Any>? = null
        /**
         * This defaults to false, so the bottom-sheet branch of createDialog is used unless a
         * caller opts in.
         */
        private var gestureNavigationEnabled = false

        init {
            // This must run before getRecyclerView(), because the lazy lookup needs the inflated
            // layout.
            setContentView(R.layout.chat_input_more_menu_dialog)
            adapter.setOnItemClickListener(this)
            getRecyclerView()?.adapter = adapter
            val arrayList: MutableList<MenuItem> = ArrayList()
            arrayList.add(MenuItem(R.drawable.home_function_more_restart_icon, "重启会话"))
            arrayList.add(MenuItem(R.drawable.home_function_more_share_icon, "转发"))
            arrayList.add(MenuItem(R.drawable.home_function_more_picture_icon, "发送图片"))
            arrayList.add(MenuItem(R.drawable.home_function_more_report_icon, "举报"))
            // A later setData call hands a different list to the same adapter, so callers can
            // change these four default entries.
            setData(arrayList)
        }

        fun getRecyclerView(): RecyclerView? {
            return this.recyclerViewLazy
        }

        fun setGestureNavigationEnabled(isGestureNavigationEnabled: Boolean): Builder {
            this.gestureNavigationEnabled = isGestureNavigationEnabled
            return this
        }

        fun setData(data: MutableList<MenuItem>): Builder {
            adapter.setData(data)
            return this
        }

        fun setOnItemClickListener(listener: OnItemClickListener<*>?): Builder {
            // The listener is stored as OnItemClickListener<Any>. onItemClick passes it the
            // entry's name, a String, as data.
            this.listener = listener as OnItemClickListener<Any>?
            return this
        }

        override fun createDialog(
            context: Context,
            themeId: Int
        ): DialogView {
            var dialog: DialogView
            // The flag only has an effect if it is set before the base builder calls createDialog.
            // For example, with gesture navigation on and SDK 34, a plain DialogView is built.
            // With the flag off or SDK 33, a bottom sheet is built instead.
            if (this.gestureNavigationEnabled && Build.VERSION.SDK_INT >= 34) {
                dialog = DialogView(
                    context,
                    themeId
                )
            } else {
                dialog =
                    BottomSheetDialogView(
                        context,
                        themeId
                    )
                // The peek height is half the screen height in pixels, using integer division, so
                // a 2400 px tall display peeks at 1200 px.
                dialog.getBehavior().setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
            }
            return dialog
        }

        override fun onItemClick(
            view: RecyclerView?,
            itemView: View?,
            i: Int
        ) {
            // The dialog is dismissed before the listener runs. The listener still receives the
            // dialog reference from getDialog().
            dismiss()
            if (this.listener != null) {
                // The clicked adapter position is used directly as the index into the adapter's
                // data.
                val menuItem = adapter.getItem(i)
                this.listener!!.onItemSelected(
                    getDialog(),
                    i,
                    menuItem.name
                )
            }
        }
    }

    class MenuAdapter(context: Context) :
        BaseListAdapter<MenuItem>(context) {
        override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
            // Four spans put each group of four entries on one row, so the four default entries
            // fill exactly one row.
            return GridLayoutManager(context, 4)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder()
        }

        inner class ViewHolder :
            BaseListAdapter<MenuItem>.BaseViewHolder(R.layout.chat_input_more_menu_dialog_item) {

            /**
             * The view lookup is resolved inside this holder's item layout the first time it is
             * used.
             */
            private val iconLazy by lazy {
                findViewById<ImageView>(R.id.ivImage)
            }

            private val nameLazy by lazy {
                findViewById<TextView>(R.id.tvName)
            }


            override fun onBindView(i: Int) {
                val menuItem: MenuItem = this@MenuAdapter.getItem(i)
                getNameView()?.text = menuItem.name
                val icon = menuItem.icon
                // A null icon skips setImageResource, so the ImageView keeps whatever image it
                // already shows.
                if (icon != null) {
                    getIconView()?.setImageResource(icon)
                }
            }

            fun getIconView(): ImageView? {
                return iconLazy
            }

            fun getNameView(): TextView? {
                return nameLazy
            }
        }
    }

    /**
     * T is the type of the data argument. The menu dialog passes the selected entry's name.
     */
    interface OnItemClickListener<T> {
        fun onItemSelected(dialog: DialogView?, position: Int, data: T)
    }

    class MenuItem {
        /**
         * The annotation applies to the setter's parameter, so assignments to icon are checked as
         * drawable resource ids.
         */
        @setparam:DrawableRes
        var icon: Int?

        var name: String

        constructor(@DrawableRes icon: Int?, name: String) {
            this.icon = icon
            this.name = name
        }
    }
}
