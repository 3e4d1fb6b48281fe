/*
 * Builds a bottom-anchored input dialog for rewriting a chat message. The text field's watcher
 * shows the send button only while the trimmed input is non-empty, and onShow focuses the field
 * and opens the keyboard. The send and close buttons both dismiss the dialog before handing the
 * result to an OnChatRewriteListener. Builder methods return the builder, so the hint, text and
 * listener can be chained in any order before the dialog is shown.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.zhike.naitangai.R
import com.melnenix.widget.view.RegexEditText
import base.BaseDialog as DialogView

class ChatRewriteDialog {

    class ChatRewriteBuilder(context: Context) : DialogView.Builder<ChatRewriteBuilder>(context),
        DialogView.OnShowListener {

        /**
         * Looked up on first access and cached, null included; init first reads it only after
         * setContentView has set the layout.
         */
        private val etInput: RegexEditText? by lazy { findViewById<RegexEditText?>(R.id.edtInput) }

        private val ivBtnSend: ImageView? by lazy { findViewById<ImageView?>(R.id.ivBtnSend) }

        private var listener: OnChatRewriteListener? = null

        init {
            setContentView(R.layout.chat_rewrite_dialog)
            setOnClickListener(R.id.ivBtnSend, R.id.ivBtnClose)
            setGravity(Gravity.BOTTOM)
            setDimAmount(0.0f)
            // The builder is its own show listener, so onShow below runs each time the dialog
            // appears.
            setOnShowListener(this)

            etInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only input counts as empty: "  " trims to "" and hides the send
                    // button. setText also fires this watcher, so prefilled text shows the button.
                    val valueString = s?.toString()?.trim()
                    if (valueString.isNullOrEmpty()) {
                        ivBtnSend?.visibility = View.GONE
                    } else {
                        ivBtnSend?.visibility = View.VISIBLE
                    }
                }
            })
        }

        override fun onShow(dialog: DialogView?) {
            // Runs 200 ms after the dialog is shown; the cursor move is skipped when the field is
            // null or empty.
            etInput?.postDelayed({
                etInput?.requestFocus()

                // 弹出键盘
                showKeyboard(etInput)

                // 将光标移到内容末尾
                val length = etInput?.text?.length ?: return@postDelayed
                if (length <= 0) {
                    return@postDelayed
                }
                etInput?.setSelection(length)
            }, 200)
        }

        fun setHint(@StringRes id: Int): ChatRewriteBuilder {
            etInput?.setHint(id)
            return this
        }

        fun setText(text: CharSequence?): ChatRewriteBuilder {
            etInput?.setText(text)
            val length = etInput?.text?.length ?: return this
            return this
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.ivBtnSend -> {
                    // Dismisses before calling back. The raw, untrimmed text is passed, or an
                    // empty string when the field or its text is null.
                    dismiss()
                    listener
                        ?.onSend(getDialog(), etInput?.getText()?.toString() ?: "")
                }
                R.id.ivBtnClose -> {
                    dismiss()
                    listener?.onCancel(getDialog())
                }
            }
        }

        fun setListener(listener: OnChatRewriteListener?): ChatRewriteBuilder {
            this.listener = listener
            return this
        }

    }

    /**
     * 回调监听
     */
    interface OnChatRewriteListener {

        /**
         * 发送回调
         */
        fun onSend(dialog: DialogView?, content: String)


        /**
         * 取消回调
         */
        fun onCancel(dialog: DialogView?) {
        }
    }

}
