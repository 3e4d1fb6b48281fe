/*
 * Bridges a confirmed message dialog to the fragment, removing the row at the position captured at
 * construction.
 */
package com.melnenix.liveai.ui.fragment

import com.melnenix.liveai.ui.dialog.MessageDialog
import base.BaseDialog as DialogView

class DeleteConfirmListener(private val fragment: MineListFragment, private val position: Int) : MessageDialog.MessageDialogListener {
    override fun onConfirm(dialog: DialogView?) {
        fragment.removeAi(position)
    }
}
