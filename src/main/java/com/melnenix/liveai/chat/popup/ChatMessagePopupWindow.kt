/*
 * Shows a context menu for one chat message as an arrowed popup beside the anchor view, kept
 * inside the given screen size. The init block builds the menu rows from the message's type and
 * fields, fills ChatMessageMenuAdapter, then shows the popup far off screen so it gets laid out. A
 * one-shot global layout listener reads the real size, runs calculatePosition and updateArrow, and
 * shows it again at the computed spot. A row tap goes through onItemClick, which closes the popup
 * and passes the row index and label to OnMenuItemClickListener.
 */
package com.melnenix.liveai.chat.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.ChatMessage
import helper.ArrowPopupHelper
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import androidx.annotation.DrawableRes
import extensions.DimenUtils
import androidx.core.content.ContextCompat
import base.BaseRecyclerAdapter

class ChatMessagePopupWindow constructor(
    val context: Context,
    private val anchorView: View,
    private val screenWidth: Int,
    private val screenHeight: Int,
    val item: ChatMessage,
    var listener: OnMenuItemClickListener? = null
) : PopupWindow(context),
    BaseRecyclerAdapter.ItemClickListener {
    /**
     * Set once in init from the inflated layout; nullable only because they are declared before
     * the view exists.
     */
    var recyclerView: RecyclerView? = null
    var parentLayout: FrameLayout? = null
    var adapter: ChatMessageMenuAdapter? = null

    init {
        // 加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.chat_messages_popup, null)

        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Outside touches close the popup; the transparent background lets that work without
        // drawing a frame behind the arrow shape.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 测量布局
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // 初始化控件
        recyclerView = contentView.findViewById(R.id.rvList)
        parentLayout = contentView.findViewById(R.id.flParent)
        adapter = ChatMessageMenuAdapter(context)

        adapter?.setOnItemClickListener(this)
        recyclerView?.setAdapter(adapter)
        // Initial arrow style (top, centred); updateArrow replaces it once the final side is
        // known.
        parentLayout?.apply {
            ArrowPopupHelper.Builder(context)
                .setArrowOrientation(Gravity.TOP)//设置箭头所在方向
                .setArrowGravity(Gravity.CENTER) //设置箭头在弹窗左右显示单位的位置
                .setArrowWidth(context.resources.getDimension(R.dimen.dp_10).toInt()) //箭头的宽度
                .setArrowHeight(context.resources.getDimension(R.dimen.dp_14).toInt()) //箭头的高度
                .setBackgroundColor(ContextCompat.getColor(context, R.color.cr_374151)) //背景和箭头的颜色
                .applyTo(this)
        }

        val menues: ArrayList<MenuItem> = arrayListOf()
        menues.add(MenuItem(R.drawable.chat_pop_menu_forward, "分享对话"))
        // Row order depends on the message, so a given position means different actions for
        // different messages; the label passed with the position tells them apart.
        if ((item is ChatMessage.AudioAndTextMessage && item.source != "4") || item is ChatMessage.TextMessage) {
            menues.add(MenuItem(R.drawable.chat_pop_menu_memory_icon, "添加记忆"))
        }
        menues.add(MenuItem(R.drawable.chat_pop_menu_copy, "复制"));
        // For these messages, only the latest AI reply gets two extra rows; any other one gets a
        // single extra row instead.
        if (item is ChatMessage.AudioAndTextMessage && item.source != "4") {
            if (item.isLatestAiReply) {
                menues.add(MenuItem(R.drawable.chat_pop_menu_message_rewrite, "改写"));
                menues.add(MenuItem(R.drawable.chat_pop_menu_message_rebuild, "重新生成"));
            } else {
                menues.add(MenuItem(R.drawable.chat_pop_menu_message_backtracking, "回溯"));
            }

        }
        adapter?.setData(menues)
        // The popup is shown at -10000,-10000 so it is laid out and measured without being seen
        // before it is placed.
        showAtLocation(anchorView, Gravity.TOP + Gravity.START, -10000, -10000)

        //计算位置，确保弹窗不超出屏幕
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the later show, which lays the view out again, does not run
                // this block a second time.
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this);

                val width = contentView.width
                val height = contentView.height
                // The popup must be dismissed here because PopupWindow.showAtLocation does nothing
                // while the window is already showing.
                dismiss()

                val location = IntArray(2)
                anchorView.getLocationOnScreen(location)

                // 计算弹窗的位置和箭头方向
                val xPos = calculatePosition(
                    location[0],
                    location[1],
                    anchorView.width,
                    anchorView.height,
                    width,
                    height,
                    screenWidth,
                    screenHeight
                )
                val x = xPos.first
                val y = xPos.second
                val arrow = xPos.third
                // The arrow is restyled before showing so the popup appears with the arrow on the
                // right side.
                updateArrow(arrow)

                showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)
            }

        })
    }

    /*封装的一些函数*/
    private fun calculatePosition(
        anchorX: Int,
        anchorY: Int,
        anchorWidth: Int,
        anchorHeight: Int,
        popupWidth: Int,
        popupHeight: Int,
        screenWidth: Int,
        screenHeight: Int
    ): Triple<Int, Int, Float> {
        // 计算弹窗的中心点 X 坐标
        var x = anchorX + anchorWidth / 2 - popupWidth / 2
        // By default the popup sits below the anchor with its centre under the anchor's centre,
        // arrow pointing up (0f). Example: anchor at (100,1800), size 200x100, popup 300x200,
        // screen 1080x2000 gives x=50 and y=1900. Since 1900+200 > 2000, it moves above the
        // anchor: y=1600 and arrow 180f.
        var y = anchorY + anchorHeight
        var arrow = 0f

        if (y + popupHeight > screenHeight) {
            y = anchorY - popupHeight
            if (y >= 0) {
                arrow = 180f
            } else {
                // The popup fits neither below nor above, so it is pinned 16dp from the screen
                // edge on the anchor's half. Only the bottom case gets a downward arrow.
                if (anchorY > (screenHeight / 2)) {
                    //箭头向下 Y轴靠近底部
                    y = screenHeight - popupHeight - DimenUtils.dpToPx(16, context)
                    arrow = 180f
                } else {
                    y = DimenUtils.dpToPx(16, context)
                }
            }
        }
        // Horizontal clamping keeps an 8dp margin from whichever edge would be crossed; the arrow
        // value is not affected.
        if (x < 0) {
            x = DimenUtils.dpToPx(8, context)
        } else if (x + popupWidth > screenWidth) {
            x = screenWidth - popupWidth - DimenUtils.dpToPx(8, context)
        }

        return Triple(x, y, arrow)
    }

    private fun updateArrow(
        arrow: Float
    ) {
        // 0f selects an arrow on the top edge and 180f one on the bottom edge, both at END. Any
        // other value leaves the current styling untouched.
        if (arrow == 0f) {
            val parent = parentLayout ?: return
            ArrowPopupHelper.Builder(context)
                .setArrowOrientation(Gravity.TOP)//设置箭头所在方向
                .setArrowGravity(Gravity.END) //设置箭头在弹窗左右显示单位的位置
                .setArrowWidth(context.resources.getDimension(R.dimen.dp_10).toInt()) //箭头的宽度
                .setArrowHeight(context.resources.getDimension(R.dimen.dp_14).toInt()) //箭头的高度
                .setBackgroundColor(ContextCompat.getColor(context, R.color.cr_374151)) //背景和箭头的颜色
                .applyTo(parent)
        } else if (arrow == 180f) {
            val parent = parentLayout ?: return
            ArrowPopupHelper.Builder(context)
                .setArrowOrientation(Gravity.BOTTOM)//设置箭头所在方向
                .setArrowGravity(Gravity.END) //设置箭头在弹窗左右显示单位的位置
                .setArrowWidth(context.resources.getDimension(R.dimen.dp_10).toInt()) //箭头的宽度
                .setArrowHeight(context.resources.getDimension(R.dimen.dp_14).toInt()) //箭头的高度
                .setBackgroundColor(ContextCompat.getColor(context, R.color.cr_374151)) //背景和箭头的颜色
                .applyTo(parent)
        }
    }

    /*菜单列表适配器*/
    class ChatMessageMenuAdapter(context: Context) :
        BaseListAdapter<MenuItem>(context) {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ChatMessageMenuViewHolder {
            return ChatMessageMenuViewHolder();
        }

        inner class ChatMessageMenuViewHolder : BaseViewHolder(R.layout.chat_messages_menu_popup_item) {
            private val ivImage: ImageView? by lazy {
                findViewById(R.id.ivImage)
            }
            private val tvName: TextView? by lazy {
                findViewById(R.id.tvName)
            }
            private val vLine: View? by lazy {
                findViewById(R.id.vLine)
            }

            fun getIconView() = this.ivImage

            fun getNameView() = this.tvName

            fun getLineView() = this.vLine

            override fun bind(position: Int) {
                val item = this@ChatMessageMenuAdapter.getItem(position)
                // The divider line is hidden on the first row only, so lines appear only between
                // rows.
                getLineView()?.visibility = if (position == 0) View.GONE else View.VISIBLE
                getNameView()?.text = item.name
                val icon = item.icon
                // The icon is set only when the row has one; otherwise the ImageView keeps
                // whatever it already shows.
                if (icon != null) {
                    getIconView()?.setImageResource(icon)
                }
            }
        }
    }

    /*点击监听*/
    interface OnMenuItemClickListener {
        /**
         * Called with the tapped row index and its label, which is null if the adapter has no row
         * there.
         */
        fun onItemSelected(position: Int, name: String?)
        /**
         * Has an empty default body, so implementers may skip it.
         */
        fun onCancel() {}
    }

    override fun onItemClick(
        recyclerView: RecyclerView?,
        itemView: View?,
        position: Int
    ) {
        // The popup closes before the listener runs, so the callback cannot see it still showing.
        dismiss() // 关闭弹窗
        listener?.onItemSelected(position, this.adapter?.getItem(position)?.name)
    }

    /*数据结构*/
    class MenuItem(
        @DrawableRes var icon: Int?,
        var name: String
    )
}
