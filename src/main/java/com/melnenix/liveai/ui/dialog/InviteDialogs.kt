/*
 * Builds a confirm/cancel dialog whose list shows the invite texts from AppConfig, filled once
 * when the builder is created. Both buttons dismiss the dialog before calling the listener, and
 * nothing is called when no listener is set.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseDialog as DialogView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import app.ui.helper.AppConfig
import screen.ScreenUtils

class InviteDialogs {

    class InviteDialog(context: Context) : DialogView.Builder<InviteDialog>(context) {

        private val recyclerView : RecyclerView? by lazy { findViewById(R.id.rvList) }
        private val adapter: InviteAdapter
        private var listener: InviteListener? = null

        init {
            setContentView(R.layout.invite_dialog)
            setOnClickListener(R.id.tvBtnConfirm, R.id.tvBtnCancel)

            adapter = InviteAdapter(context)
            recyclerView?.adapter = adapter

            // The background colour is read from ScreenUtils once, at build time.
            setBackgroundColor(ScreenUtils.color())

            // The texts are copied into a new mutable list, so later changes to that list in
            // AppConfig do not reach an already built dialog.
            adapter.setData(AppConfig.inviteTexts().toMutableList())
        }

        fun setListener(listener: InviteListener?): InviteDialog {
            this.listener = listener
            return this
        }

        override fun onClick(view: View) {
            when(view.id) {
                R.id.tvBtnConfirm -> {
                    dismiss()
                    // Confirm closes the dialog first, then notifies only if a listener was set.
                    if (listener != null) {
                        listener?.onConfirm(getDialog())
                    }
                }
                R.id.tvBtnCancel -> {
                    dismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }
    }

    interface InviteListener {
        fun onConfirm(dialog: DialogView?)
        /**
         * No-op by default, so implementers only need onConfirm.
         */
        fun onCancel(dialog: DialogView?) {}
    }

    class InviteAdapter(context: Context) : BaseListAdapter<String>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteViewHolder {
            return InviteViewHolder()
        }

        inner class InviteViewHolder : BaseViewHolder(R.layout.invite_dialog_item) {

            private val nameView: TextView? by lazy { findViewById<TextView>(R.id.tvName) }

            override fun bind(position: Int) {
                // Each row shows one invite string, passed from getItem straight to setText.
                nameView?.setText(getItem(position))
            }
        }
    }
}
