/*
 * Presents a list of text options in a bottom sheet and lets the user either pick one or open it
 * in a detail dialog. showSkeleton binds shimmering placeholder rows over the list. setContent
 * later fills the adapter and hides those placeholders 250 ms afterwards. Tapping a row dismisses
 * the sheet and sends its text to ChatRebuildListener. Tapping a row's details button opens
 * CommonDetailsDialog with the same text. Both the rows and the detail view render the text
 * through highlightQuotes with the same color resource.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import base.BottomSheetDialogView
import base.BaseDialog as DialogView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import skeleton.SkeletonHelper
import skeleton.SkeletonScreen
import extensions.highlightQuotes as toColoredText

/**
 * 聊天重建弹窗
 */
class ChatRebuildDialog {

    class Builder(context: Context) : DialogView.Builder<Builder>(context),
        BaseRecyclerAdapter.ItemClickListener, BaseRecyclerAdapter.ChildClickListener {
        private val recyclerViewLazy by lazy { findViewById<RecyclerView>(R.id.rvList) }
        private var adapter = RebuildAdapter(getContext())
        /**
         * This stays null until initSkeleton runs, so the delayed hide() becomes a no-op if no
         * skeleton was ever shown.
         */
        private var skeleton: SkeletonScreen? = null
        private var listener: ChatRebuildListener? = null

        init {
            setContentView(R.layout.chat_rebuild_dialog)
            adapter.setOnItemClickListener(this)
            // Clicks on the details button inside a row are routed to onChildClick with that row's
            // position.
            adapter.setOnChildClickListener(R.id.ivBtnDetails, this)
            getRecyclerView()?.adapter = adapter
        }

        fun getRecyclerView(): RecyclerView? {
            return recyclerViewLazy
        }

        fun hideSkeletonDelayed() {
            // The delay is posted on the RecyclerView, so it does nothing when the view lookup
            // returns null. It also gives the placeholders 250 ms before the real rows replace
            // them.
            getRecyclerView()?.postDelayed({ skeleton?.hide() }, 250)
        }

        fun setContent(list: List<String>?): Builder {
            // A null list is passed on as null, and any list is copied into a new mutable list
            // before it reaches the adapter.
            adapter.setData(list?.toMutableList())
            hideSkeletonDelayed()
            // The layout animation is set after the data, so the newly filled rows animate in from
            // the bottom on the next layout pass.
            getRecyclerView()?.layoutAnimation =
                AnimationUtils.loadLayoutAnimation(
                    getContext(),
                    R.anim.layout_from_bottom
                )
            return this
        }

        fun setListener(listener: ChatRebuildListener?): Builder {
            this.listener = listener
            return this
        }

        fun showSkeleton(): Builder {
            // Each call binds a new skeleton and overwrites the stored reference, so only the
            // latest one is hidden by hideSkeletonDelayed.
            initSkeleton()
            getRecyclerView()?.layoutAnimation =
                AnimationUtils.loadLayoutAnimation(
                    getContext(),
                    R.anim.layout_from_bottom
                )
            return this
        }

        fun initSkeleton() {
            getRecyclerView()?.let {
                // The skeleton shows three copies of the placeholder layout through this adapter,
                // shimmering at a 20-degree angle over a 1200 ms cycle.
                skeleton =
                    SkeletonHelper.bind(it)
                        .adapter(adapter)
                        .shimmer(true)
                        .angle(20)
                        .frozen(false)
                        .duration(1200)
                        .count(3)
                        .load(R.layout.layout_default_item_skeleton)
                        .show()
            }
        }

        override fun createDialog(context: Context, themeId: Int): DialogView {
            val dialog = BottomSheetDialogView(context, themeId)
            // The peek height is the screen height divided by 1.4 and truncated, so a 2400 px
            // display peeks at 1714 px.
            dialog.getBehavior().setPeekHeight((getResources().getDisplayMetrics().heightPixels / 1.4).toInt())
            return dialog
        }

        override fun onChildClick(view: RecyclerView?, itemView: View?, i: Int) {
            val commonDetailsBuilder = CommonDetailsDialog.CommonDetailsBuilder(getContext())
            // A null item gives null content, which is still passed to setContent before the
            // detail dialog is shown.
            commonDetailsBuilder.setContent(adapter.getItem(i)?.toColoredText(getContext(), R.color.cr_ac7cef)).show()
        }

        override fun onItemClick(view: RecyclerView?, itemView: View?, i: Int) {
            dismiss()
            // The sheet is dismissed before the callback runs, and a null item reaches the
            // listener as an empty string.
            listener?.onTextItemClick(getDialog(), adapter.getItem(i)?:"")
        }
    }

    class RebuildAdapter(context: Context) : BaseListAdapter<String>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RebuildViewHolder {
            return RebuildViewHolder()
        }

        inner class RebuildViewHolder :
            BaseViewHolder(R.layout.chat_rebuild_item) {
            private val contentLazy by lazy {
                findViewById<TextView>(R.id.tvContent)
            }

            private val detailsLazy by lazy {
                findViewById<ImageView>(R.id.ivBtnDetails)
            }

            fun getDetailsView(): ImageView? {
                return detailsLazy
            }

            fun getContentView(): TextView? {
                return contentLazy
            }

            override fun onBindView(i: Int) {
                // Null entries leave the TextView's previous text in place.
                this@RebuildAdapter.getItem(i)?.let {
                    getContentView()?.text = it.toColoredText(
                        this@RebuildAdapter.getContext(),
                        R.color.cr_ac7cef
                    )
                }
            }
        }
    }

    interface ChatRebuildListener {
        /**
         * The empty default body means implementers only have to provide onTextItemClick.
         */
        fun onDialogDismissed(dialog: DialogView?) {}
        fun onTextItemClick(dialog: DialogView?, text: String)
    }
}
