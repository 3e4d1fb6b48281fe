/*
 * Builds a two-button dialog. Confirm only dismisses it, while cancel dismisses it and then calls
 * OnTeenModeListener.onCancel if a listener is set. There is no callback for confirm.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.View
import com.zhike.naitangai.R
import base.BaseDialog as DialogView

class TeenModeDialog {

    class TeenModeBuilder(context: Context) : DialogView.Builder<TeenModeDialog.TeenModeBuilder>(context) {

        /**
         * Optional; when it is null, cancel still dismisses the dialog.
         */
        private var listener: OnTeenModeListener? = null

        init {
            setContentView(R.layout.teen_mode_dialog)
            setOnClickListener(R.id.tvBtnCancel, R.id.tvBtnConfirm)
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tvBtnConfirm -> {
                    dismiss()
                }
                R.id.tvBtnCancel -> {
                    dismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        fun setListener(listener: OnTeenModeListener?): TeenModeBuilder {
            this.listener = listener
            return this
        }

    }

    interface OnTeenModeListener {

        /**
         * 取消回调
         */
        fun onCancel(dialog: DialogView?)
    }
}
