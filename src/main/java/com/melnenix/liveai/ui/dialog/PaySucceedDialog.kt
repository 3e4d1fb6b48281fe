/*
 * Shows a payment-success message with a title, body text and a single confirm button. setTitle
 * and setContent write directly into the views inflated in init, so they work at any point after
 * construction. Tapping confirm routes through onClick, which dismisses the dialog and then
 * notifies PaySucceedListener with the dialog reference.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import base.BaseDialog as DialogView
import com.zhike.naitangai.R

/**
 * 支付成功弹窗
 */
class PaySucceedDialog {

    class Builder(context: Context) : DialogView.Builder<Builder>(context) {
        private val titleLazy by lazy { findViewById<TextView>(R.id.tvTitle) }

        private val contentLazy by lazy { findViewById<TextView>(R.id.tvContent) }

        private var listener: PaySucceedListener? = null

        init {
            setContentView(R.layout.pay_succeed_dialog)
            // This registers the builder as the click handler for the confirm button, which is how
            // taps reach onClick.
            setOnClickListener(R.id.tvBtnConfirm)
        }

        fun getTitleView(): TextView? {
            return titleLazy
        }

        fun getContentView(): TextView? {
            return contentLazy
        }

        fun setContent(text: CharSequence?): Builder {
            getContentView()?.text = text
            return this
        }

        fun setListener(listener: PaySucceedListener?): Builder {
            this.listener = listener
            return this
        }

        fun setTitle(text: CharSequence?): Builder {
            getTitleView()?.text = text
            return this
        }

        /**
         * Confirm dismisses the dialog and then calls the stored listener.
         */
        override fun onClick(view: View) {
            // Clicks from any other view id fall through without action.
            when(view.id){
                R.id.tvBtnConfirm -> {
                    dismiss()
                    // With no listener set, confirm only dismisses the dialog.
                    listener?.onConfirmClick(getDialog())
                }
            }
        }
    }

    interface PaySucceedListener {
        fun onConfirmClick(dialog: DialogView?)
    }
}
