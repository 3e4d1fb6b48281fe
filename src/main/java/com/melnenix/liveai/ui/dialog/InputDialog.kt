/*
 * Text-input dialog built on CommonDialog.Builder. It inserts input_dialog into the content area,
 * sends the keyboard's Done action to the confirm path, and reports results through InputListener.
 * Construction adds the content, registers the builder as editor-action and show listener, and
 * applies colours. On show, the keyboard is requested after a 500 ms delay. Confirm and cancel
 * taps reach onClick, which may dismiss and then calls the listener with create() and the current
 * text. Length limits are TextWatchers that cut the text back after each change.
 */
package com.melnenix.liveai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import base.BaseDialog as DialogView
import com.zhike.naitangai.R
import com.melnenix.widget.view.RegexEditText

class InputDialog {
    /**
     * The builder implements both listener interfaces itself and registers itself in init.
     */
    class Builder(context: Context) : CommonDialog.Builder<Builder>(context), DialogView.OnShowListener,
        TextView.OnEditorActionListener {

        private var listener: InputListener? = null

        val inputView: RegexEditText? by lazy {
            findViewById(R.id.tv_input_message)
        }

        val countView: TextView? by lazy {
            findViewById(R.id.tv_input_num)
        }

        init {
            // Must run first: inputView and countView live in input_dialog, so their lazy lookups
            // succeed only once it has been added to the container.
            setContentLayout(R.layout.input_dialog) // 设置布局
            inputView?.setOnEditorActionListener(this)
            setOnShowListener(this)
            applyDefaultTheme() // 应用默认配色
            // These run after applyDefaultTheme and override its cancel colours, so the final
            // cancel button uses cr_9ca3af with white text.
            setCancelViewBackgroundColor() // 设置取消按钮背景颜色
            setCancelViewTextColor() // 设置取消按钮文字颜色
        }

        /**
         * 设置输入框文本
         */
        fun setInputText(@StringRes id: Int): Builder {
            setInputText(getString(id))
            return this
        }

        fun setInputText(text: CharSequence?): Builder {
            inputView?.setText(text)
            // Cursor placement uses the text read back from the view; for "abc" the field takes
            // focus with the cursor at 3, and empty text leaves focus alone.
            inputView?.text?.let {
                val length: Int = it.length
                if (length > 0) { // 有文本就移动光标到最后面
                    inputView?.requestFocus()
                    inputView?.setSelection(length)
                }
            }
            return this
        }

        /**
         * 设置提示文本
         */
        fun setHint(@StringRes id: Int): Builder {
            setHint(getString(id))
            return this
        }

        fun setHint(text: CharSequence?): Builder {
            inputView?.hint = text
            return this
        }

        /**
         * 设置单行输入
         */
        fun setSingleLine(isSingleLine: Boolean): Builder {
            inputView?.setSingleLine(isSingleLine)
            return this
        }

        /**
         * 设置最大输入的长度
         */
        fun setMaxLength(maxLength: Int): Builder {
            // A value of zero or less adds no watcher; each call adds another watcher, so repeated
            // calls stack limits instead of replacing them.
            if (maxLength > 0) {
                inputView?.addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        s?.let {
                            val length: Int = it.length
                            if (length > maxLength) {
                                // The setText call fires afterTextChanged again, but the length
                                // then equals maxLength, so it stops; pasting "abcdefg" with a
                                // limit of 5 leaves "abcde" with the cursor at 5.
                                inputView?.setText(it.subSequence(0, maxLength))
                                inputView?.setSelection(maxLength)
                            }
                        }
                    }
                })
            }
            return this
        }

        /**
         * 设置最大输入行数
         */
        fun setMaxLines(maxLines: Int): Builder {
            // Non-positive values are ignored and leave the previous maxLines in place.
            if (maxLines > 0) {
                inputView?.maxLines = maxLines
            }
            return this
        }

        /**
         * 设置最大输入的长度并显示计数
         */
        @SuppressLint("SetTextI18n")
        fun setMaxLengthWithCounter(maxLength: Int): Builder {
            if (maxLength > 0) {
                // The counter is made visible immediately but gets its text only after the first
                // edit.
                countView?.isVisible = true
                inputView?.addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        s?.let {
                            // Written before truncating, so an over-long paste briefly shows e.g.
                            // "7/5"; the truncating setText fires the watcher again and rewrites
                            // it to "5/5".
                            countView?.text = "${it.length}/${maxLength}"

                            val length: Int = it.length
                            if (length > maxLength) {
                                inputView?.setText(it.subSequence(0, maxLength))
                                inputView?.setSelection(maxLength)
                            }
                        }
                    }
                })
            }
            return this
        }

        /**
         * 设置输入正则
         */
        fun setInputRegex(regex: String?): Builder {
            inputView?.setRegex(regex)
            return this
        }

        /**
         * 输入结果监听
         */
        fun setInputListener(listener: InputListener?): Builder {
            this.listener = listener
            return this
        }

        // 显示键盘
        private fun Builder.showKeyboardOnInput(builder: Builder) {
            builder.showKeyboard(builder.inputView)
        }

        override fun onShow(dialog: DialogView?) {
            // Waits 500 ms after the dialog shows before asking for the keyboard on inputView.
            postDelayed({ showKeyboardOnInput(this) }, 500)
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_ui_confirm -> {
                    // Dismisses first, then calls the listener with create(); the content is an
                    // empty string when inputView or its text is null.
                    dismissIfAutoDismiss()
                    listener?.let {
                        it.onConfirm(
                            create(),
                            inputView?.text?.toString() ?: ""
                        )
                    }
                }
                R.id.tv_ui_cancel -> {
                    // Cancel follows the same order: dismiss if auto-dismiss is on, then call
                    // onCancel.
                    dismissIfAutoDismiss()
                    listener?.let {
                        it.onCancel(create())
                    }
                }
                else -> {}
            }
        }

        override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done is routed through onClick with the confirm view, so it takes the same
                // dismiss-and-callback path; returning true consumes the action, while any other
                // action returns false for default handling.
                findViewById<View>(R.id.tv_ui_confirm)?.let { onClick(it) }
                return true
            }
            return false
        }
    }

    /**
     * onCancel has an empty default body, so an implementation only has to provide onConfirm.
     */
    interface InputListener {

        /**
         * 点击确定时回调
         *
         * @param dialog         对话框
         * @param content        输入框的文本内容
         */
        fun onConfirm(dialog: DialogView?, content: String)

        /**
         * 点击取消时回调
         */
        fun onCancel(dialog: DialogView?) {}
    }
}
