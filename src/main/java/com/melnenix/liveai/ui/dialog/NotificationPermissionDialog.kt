/*
 * Builds a notification-permission prompt pinned to the top of the window with the top slide
 * animation. Title and content text go into the layout's TextViews through lazy lookups, so the
 * setters only take effect after init has set the content view.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import action.AnimAction
import com.zhike.naitangai.R

class NotificationPermissionDialog {
    class NotificationPermissionDialogBuilder(context: Context) :
        base.BaseDialog.Builder<NotificationPermissionDialogBuilder>(context) {
        private val titleView: TextView? by lazy { findViewById(R.id.tv_title) }
        private val contentView: TextView? by lazy { findViewById(R.id.tv_content) }
        fun setTitle(title: CharSequence?): NotificationPermissionDialogBuilder {
            titleView?.text = title
            return this
        }

        fun setContent(content: CharSequence?): NotificationPermissionDialogBuilder {
            contentView?.text = content
            return this
        }

        init {
            setContentView(R.layout.notification_permissions_dialog)
            setAnimStyle(AnimAction.ANIM_TOP)
            setWindowGravity(Gravity.TOP)
        }
    }
}
