/*
 * Builds a confirm/cancel message dialog on CommonDialog.Builder. The init block installs the
 * message layout, chainable setters write text, color and gravity into its message TextView, and
 * onClick routes the two button ids to a MessageDialogListener. Set the listener before the user
 * can tap, because each click reads it at that moment.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import base.BaseDialog as DialogView
import com.zhike.naitangai.R

class MessageDialog {
    interface MessageDialogListener {
        /**
         * Has an empty default body, so implementers only need to supply onConfirm.
         */
        fun onCancel(dialog: DialogView?) {}

        fun onConfirm(dialog: DialogView?)
    }

    class MessageDialogBuilder(context: Context) :
        CommonDialog.Builder<MessageDialogBuilder>(context) {
        /**
         * Lazy, so the lookup runs on first use, after init has installed the layout; if the view
         * is absent, every setter becomes a silent no-op through the safe calls.
         */
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }
        private var listener: MessageDialogListener? = null
        /**
         * Overwrites any message color set earlier, because it ends with setDefaultTextColor.
         */
        fun applyDefaults(): MessageDialogBuilder {
            this.applyDefaultTheme()
            this.setDefaultTextColor()
            return this
        }

        fun setListener(listener: MessageDialogListener?): MessageDialogBuilder {
            this.listener = listener
            return this
        }

        fun setMessageRes(@StringRes messageRes: Int): MessageDialogBuilder {
            setMessage(getString(messageRes))
            return this
        }

        fun setMessage(message: CharSequence?): MessageDialogBuilder {
            messageView?.text = message
            return this
        }

        fun setDefaultTextColor(): MessageDialogBuilder {
            messageView?.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.cr_111827
                )
            )
            return this
        }

        /**
         * Applies gravity to the message text only and does not delegate to the parent builder.
         */
        override fun setGravity(gravity: Int): MessageDialogBuilder {
            messageView?.gravity = gravity
            return this
        }

        /**
         * Wraps setCancelable so the chain keeps returning MessageDialogBuilder.
         */
        fun setCancelableOption(cancelable: Boolean): MessageDialogBuilder {
            setCancelable(cancelable)
            return this
        }

        /**
         * LinkMovementMethod makes ClickableSpans in the message respond to taps, and the
         * transparent highlight hides the pressed background.
         */
        fun setLinkMessage(message: CharSequence?): MessageDialogBuilder {
            messageView?.text = message
            messageView?.movementMethod = LinkMovementMethod.getInstance()
            messageView?.highlightColor =
                ContextCompat.getColor(
                    context,
                    R.color.transparent
                )
            return this
        }

        /**
         * Both buttons dismiss first, when auto-dismiss applies, and then notify the listener;
         * other view ids are ignored.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    dismissIfAutoDismiss()
                    if (listener != null) {
                        listener!!.onConfirm(getDialog())
                    }
                }

                R.id.tv_ui_cancel -> {
                    dismissIfAutoDismiss()
                    if (listener != null) {
                        listener!!.onCancel(getDialog())
                    }
                }
            }
        }

        init {
            setContentLayout(R.layout.message_dialog)
        }
    }
}
