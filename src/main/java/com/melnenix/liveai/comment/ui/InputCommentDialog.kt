/*
 * Builds a bottom-anchored input dialog for writing a comment or reply, and reports sends and text
 * changes to an OnCommentInputListener. A text watcher shows the send button only for non-blank
 * text, shows a length counter past 400 characters and cuts input back to 500. When the dialog
 * shows, the field takes focus after a short delay and the keyboard opens. Tapping send passes the
 * trimmed text with the built dialog to the listener, then clears the field.
 */
package com.melnenix.liveai.comment.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zhike.naitangai.R
import com.melnenix.widget.view.RegexEditText
import base.BaseDialog as DialogView

class InputCommentDialog {
    class Builder(context: Context) :
        DialogView.Builder<Builder?>(context),
        DialogView.OnShowListener {

        private var listener: OnCommentInputListener? = null

        /**
         * These lazy views are first read after setLayout in init runs, so the lookups find the
         * inflated layout.
         */
        private val inputView: RegexEditText? by lazy {
            findViewById<RegexEditText>(R.id.edt_input)
        }

        private val sendButton: ImageView? by lazy {
            findViewById<ImageView>(R.id.iv_btn_send)
        }
        private val sendParent: LinearLayout? by lazy {
            findViewById<LinearLayout>(R.id.ll_send_parent)
        }
        private val inputNumView: TextView? by lazy {
            findViewById<TextView>(R.id.tv_input_num)
        }

        init {
            setLayout(R.layout.input_comment_dialog)
            // Routes taps on the send icon to onClick below.
            setOnClickListener(R.id.iv_btn_send)
            setGravity(Gravity.BOTTOM)
            setDimAmount(0f)
            setOnShowListener(this)

            inputView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Null, empty or whitespace-only text all hide the send button; for example, "
                    // " trims to empty and gives GONE.
                    if (s?.toString()?.trim()?.isEmpty() != false) {
                        sendButton?.visibility = View.GONE
                    } else {
                        sendButton?.visibility = View.VISIBLE
                    }
                    // show the counter near the limit and cut the input at 500 characters
                    if (s != null) {
                        inputNumView?.text = "${s.length}/${500}"
                        // The counter is always updated but only shown above 400, so 401
                        // characters shows "401/500".
                        if (s.length > 400) {
                            inputNumView?.visibility = View.VISIBLE
                        } else {
                            inputNumView?.visibility = View.GONE
                        }
                        if (s.length > 500) {
                            // Truncating with setText fires this watcher again with exactly 500
                            // characters. That second pass notifies the listener, so this pass
                            // returns without passing on the over-long text.
                            inputView?.setText(s.subSequence(0,500))
                            inputView?.setSelection(500)
                            return
                        }
                    }

                    listener?.onInputChanged(create(), s)
                }
            })
        }

        override fun onShow(dialog: DialogView?) {
            // Waits 200 ms after showing, then focuses the field, opens the keyboard and puts the
            // cursor after any existing text.
            inputView?.postDelayed({
                inputView?.requestFocus()
                showKeyboard(inputView)
                inputView?.text?.let { str ->
                    if (str.isNotEmpty()) {
                        inputView?.setSelection(str.length)
                    }
                }
            }, 200)
        }

        fun setHint(name: String?): Builder {
            // A null or empty name gives the fixed default hint; otherwise the hint carries the
            // name after "@".
            if (name.isNullOrEmpty()) {
                inputView?.hint = "发布友善评论"
            } else {
                inputView?.hint = "回复@${name}"
            }
            return this
        }

        fun setInputText(text: String?): Builder {
            // Null becomes an empty string. Setting text also runs the watcher, which updates the
            // send button and counter and notifies the listener.
            inputView?.setText(text ?: "")
            inputView?.text?.let { str->
                if (str.isNotEmpty()) {
                    inputView?.setSelection(str.length)
                }
            }
            return this
        }

        fun setListener(listener: OnCommentInputListener?): Builder {
            this.listener = listener
            return this
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.iv_btn_send -> {
                    // The listener gets the trimmed text. Clearing the field afterwards re-runs
                    // the watcher, which hides the send button for the now-empty input.
                    listener?.onSend(create(), inputView?.text.toString().trim())
                    inputView?.setText("")
                }
                else -> {}
            }
        }
    }

    interface OnCommentInputListener {

        fun onSend(dialog: DialogView?, content: String?)

        fun onInputChanged(dialog: DialogView?, s: Editable?)
    }
}
