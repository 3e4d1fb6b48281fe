package com.melnenix.liveai.util

import android.content.Context
import base.BaseDialog
import com.melnenix.liveai.ui.dialog.MessageDialog

/**
 * Asks the user to rate the app; agreeing opens the store's review page.
 */
object RateDialogHelper {

    val instance: RateDialogHelper get() = this

    fun showRateDialog(context: Context?) {
        context?.let { showRateDialogWithCallback(it) {} }
    }

    /** [onClosed] runs once the dialog closes, whichever button closed it. */
    fun showRateDialogWithCallback(context: Context, onClosed: () -> Unit) {
        MessageDialog.MessageDialogBuilder(context)
            .setTitle("喜欢我们的应用吗？")
            .setMessage("给我们一个好评吧，您的支持是我们前进的动力！")
            .setListener(object : MessageDialog.MessageDialogListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    AppMarketUtils.openAppStoreComment(context)
                    onClosed()
                }

                override fun onCancel(dialog: BaseDialog?) {
                    onClosed()
                }
            })
            .show()
    }
}
