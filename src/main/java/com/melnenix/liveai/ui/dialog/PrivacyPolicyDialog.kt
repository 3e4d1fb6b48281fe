/*
 * Shows a privacy-consent dialog whose message holds two tappable agreement titles, each opening
 * BrowserActivity with its configured URL. Init installs the layout and builds a SpannableString.
 * It then colors and links the two titles at offsets found by searching a copy of the same text,
 * and assigns the result to the message view. Button clicks dismiss the dialog and report to a
 * PrivacyPolicyDialogListener. Confirm taps that ClickThrottler blocks are dropped before
 * dismissal.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import base.BaseDialog as DialogView
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler
import com.melnenix.liveai.common.activity.BrowserActivity
import com.zhike.naitangai.R

class PrivacyPolicyDialog {
    interface PrivacyPolicyDialogListener {
        /**
         * Empty default body, so only onConfirm must be implemented.
         */
        fun onCancel(dialog: DialogView?) {}

        fun onConfirm(dialog: DialogView?)
    }

    class PrivacyPolicyDialogBuilder(context: Context) :
        CommonDialog.Builder<PrivacyPolicyDialogBuilder>(context) {
        private val messageView: TextView? by lazy { findViewById(R.id.tv_message_message) }
        private var listener: PrivacyPolicyDialogListener? = null

        fun setListener(listener: PrivacyPolicyDialogListener?): PrivacyPolicyDialogBuilder {
            this.listener = listener
            return this
        }

        /**
         * Confirm returns early when the view is blocked, skipping both dismissal and the
         * callback; cancel has no such check.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    if (ClickThrottler.isViewBlocked(view)) {
                        return
                    }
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

        /**
         * setContentLayout must run first so the lazy messageView lookup finds the layout's view.
         */
        init {
            this.setContentLayout(R.layout.agree_privacy_policy_dialog)
            messageView?.gravity = Gravity.START
            setCancelable(false)
            // Replaced below by LinkMovementMethod, which extends ScrollingMovementMethod, so the
            // long text still scrolls.
            messageView?.movementMethod = ScrollingMovementMethod()
            setTitle("个人信息保护指引")
            val ss = SpannableString("欢迎使用奶糖！我们将通过《用户协议》和《隐私政策》帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。\n点击“同意并继续“按钮代表你已同意前述协议及以下约定。\n1.在仅浏览时，我们可能会申请系统设备权限、收集设备标识信息以及收集其他设备信息如网络设备硬件地址、日志信息，用于识别设备，进行信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n2.敏感权限均不会默认开启或强制开启收集信息。\n3.请勿利用本产品功能进行侵犯他人权益或其他违反法律法规的行为。")
            // Color and link each bracketed agreement title (six characters long)
            var textStart = "欢迎使用奶糖！我们将通过《用户协议》和《隐私政策》帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。\n点击“同意并继续“按钮代表你已同意前述协议及以下约定。\n1.在仅浏览时，我们可能会申请系统设备权限、收集设备标识信息以及收集其他设备信息如网络设备硬件地址、日志信息，用于识别设备，进行信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n2.敏感权限均不会默认开启或强制开启收集信息。\n3.请勿利用本产品功能进行侵犯他人权益或其他违反法律法规的行为。".indexOf(
                "《用户协议》"
            )
            // Offsets only match ss if the texts are identical, so any wording change must be made
            // in all three copies. A title that is not found gives -1, and setSpan then throws.
            // Example: 《用户协议》 starts at index 12, so its spans cover 12 up to 18.
            var textEnd = textStart + 6
            var foregroundColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    this.context,
                    R.color.cr_f93551
                )
            )
            ss.setSpan(foregroundColorSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Inside the anonymous span, this is the span itself, so the labeled this reaches the
            // builder's context.
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    BrowserActivity.start(
                        this@PrivacyPolicyDialogBuilder.context,
                        AppConfig.userAgreementUrl,
                        "用户协议"
                    )
                }
            }, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textStart =
                "欢迎使用奶糖！我们将通过《用户协议》和《隐私政策》帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。\n点击“同意并继续“按钮代表你已同意前述协议及以下约定。\n1.在仅浏览时，我们可能会申请系统设备权限、收集设备标识信息以及收集其他设备信息如网络设备硬件地址、日志信息，用于识别设备，进行信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n2.敏感权限均不会默认开启或强制开启收集信息。\n3.请勿利用本产品功能进行侵犯他人权益或其他违反法律法规的行为。".indexOf(
                    "《隐私政策》"
                )
            // For 《隐私政策》 the search gives 19, after 和 at 18, so the spans cover 19 up to 25.
            textEnd = textStart + 6
            // A new span object is needed because setSpan with an already attached object moves
            // it, which would uncolor the first title.
            foregroundColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    this.context,
                    R.color.cr_f93551
                )
            )
            ss.setSpan(foregroundColorSpan, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    BrowserActivity.start(
                        this@PrivacyPolicyDialogBuilder.context,
                        AppConfig.privacyPolicyUrl,
                        "隐私政策"
                    )
                }
            }, textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            messageView?.text = ss
            // Lets the ClickableSpans receive taps; the transparent highlight hides the background
            // drawn while a link is pressed.
            messageView?.movementMethod = LinkMovementMethod.getInstance()
            messageView?.highlightColor =
                ContextCompat.getColor(this.context, R.color.transparent)
        }
    }
}
