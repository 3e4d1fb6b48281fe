/*
 * A full-screen dialog fragment that lists the user questions from AppConfig, each showing its
 * name and content, with a close button. FaqDialogBuilder sets centered, match-parent, undimmed
 * window defaults in init, and build copies every builder setting onto a new fragment. When the
 * view is created, the fragment hides the system bars, attaches a FaqAdapter to the list and loads
 * the config questions into it.
 */
package com.melnenix.liveai.ui.dialogfragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseDialogFragment
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.bean.ConfigBean
import app.ui.helper.AppConfig
import style.DialogDefaults

class FAQDialogFragment : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.faq_dialogfragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_HIDE_BAR)
            .init()
        // These lazy locals are resolved on the first use just below, so the lookups happen once
        // the view exists.
        val recyclerView: RecyclerView? by lazy { view.findViewById(R.id.rvList) }
        val closeButton: ImageView? by lazy { view.findViewById(R.id.ivBtnClose) }
        // If the fragment has no context, the adapter is null, setData is skipped and the list
        // stays empty.
        val adapter = context?.let { FaqAdapter(it) }
        recyclerView?.adapter = adapter
        // toList copies the entries into a new list, so later changes to the config collection
        // itself do not reach the adapter.
        adapter?.setData(AppConfig.getUserQuestions().toList())
        closeButton?.setOnClickListener {
            dismiss()
        }
    }

    class FaqDialogBuilder(context: Context) : BaseDialogFragment.Builder<FAQDialogFragment>(context) {

        init {
            setGravity(Gravity.CENTER)
            setWidth(WindowManager.LayoutParams.MATCH_PARENT)
            setHeight(WindowManager.LayoutParams.MATCH_PARENT)
            setAnimations(DialogDefaults.Default.animations())
            // A dim amount of 0 leaves the content behind unshaded; the match-parent size covers
            // it anyway.
            setDimAmount(0f)
        }

        /**
         * The fragment takes the builder's current values, which are the defaults from init unless
         * the caller changed them before build.
         */
        override fun build(): FAQDialogFragment {

            return FAQDialogFragment().apply {
                setGravity(gravity())
                setMaxWidth(maxWidth())
                setHeight(height())
                setDimAmount(dimAmount())
                isCanceledOnTouchOutside = canceledOnTouchOutside()
                setCancelable(cancelable())
                setFullScreen(fullScreen())
                setSoftInputEnabled(softInputEnabled())
                setFocusable(focusable())
                setTouchable(touchable())
                setKeepScreenOn(keepScreenOn())
                setWidth(width())
            }
        }
    }

    class FaqAdapter(context: Context) : BaseListAdapter<ConfigBean.ConfigUserQuestionsItem>(context) {

        /**
         * There is a single row type, so viewType is ignored and every row uses the same holder
         * layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqAdapter.FaqViewHolder {
            return FaqViewHolder()
        }

        inner class FaqViewHolder : BaseViewHolder(R.layout.faq_dialogfragment_item) {
            private val nameView: TextView? by lazy { findViewById(R.id.tvName) }
            private val contentView: TextView? by lazy { findViewById(R.id.tvContent) }

            /**
             * Binds the item at this position straight into the two text views and keeps no other
             * state.
             */
            override fun onBind(position: Int) {
                val model: ConfigBean.ConfigUserQuestionsItem = getItem(position)
                nameView?.text = model.name
                contentView?.text = model.content
            }
        }
    }
}
