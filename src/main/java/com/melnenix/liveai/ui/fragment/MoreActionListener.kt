/*
 * Handles the more-menu actions for one row of MineListFragment, keyed by the position captured
 * when the menu opened. Edit opens AiCreateActivity with that row's id, and delete opens a
 * confirmation dialog whose confirm hands off to DeleteConfirmListener.
 */
package com.melnenix.liveai.ui.fragment

import android.content.Context
import android.view.Gravity
import com.zhike.naitangai.R
import com.melnenix.liveai.http.api.AiMyList
import com.melnenix.liveai.ui.activity.AiCreateActivity
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import base.BaseDialog as DialogView

class MoreActionListener(private val context: Context, private val fragment: MineListFragment, private val position: Int): MenuDialog.MenuListener {
        override fun onEdit(dialog: DialogView?) {
            // The row is read from the fragment's adapter when the action runs, so a null adapter
            // or row passes a null id.
            var data:AiMyList.Data? = fragment.adapter?.getItem(position)
            AiCreateActivity.start(context, data?.idValue)
        }

        override fun onDelete(dialog: DialogView?) {
            MessageDialog.MessageDialogBuilder(context)
                .setConfirmText("确认删除")
                .setMessage("删除之后不可恢复。智能体将不在展示作者信息，与你之间再没有任何关系。")
                .setGravity(Gravity.START)
                .setTitle("确认删除智能体？")
                .applyDefaults()
                .setCancelViewTextColor()
                .setCancelViewBackgroundColor(R.color.common_confirm_bg_color)
                .setConfirmViewBackgroundColor()
                .setListener(DeleteConfirmListener(fragment,position))
                .show()
        }
    }
