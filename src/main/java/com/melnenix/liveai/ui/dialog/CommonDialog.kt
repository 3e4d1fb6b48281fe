/*
 * Builds a centred dialog from the ui_dialog layout, with a title, a content container, and cancel
 * and confirm buttons. Its fluent setters return the subclass type B, so calls can be chained
 * through subclasses. Views are looked up lazily by id. Construction passes both buttons to
 * setOnClickListener, and InputDialog handles their taps in its onClick. Which buttons show, and
 * how wide confirm is, depends on the text setter called last: setConfirmText assumes two buttons,
 * and setMessageWithSign(text, true) hides cancel.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import base.BaseDialog as DialogView
import com.hjq.shape.view.ShapeTextView
import com.zhike.naitangai.R
import style.DialogBackground

/**
 *    desc   : 统一弹框
 */
class CommonDialog {

    /**
     * 对ui_dialog的封装，开发人员可以调用其中的函数进行修改操作。
     */
    open class Builder<B : Builder<B>>(context: Context) : DialogView.Builder<B>(context) {

        /** 自动关闭 */
        private var autoDismiss: Boolean = true

        /**
         * Resolved on first access instead of at construction, so the lookup can only succeed
         * after setLayout in init has supplied the layout.
         */
        val cardView: CardView? by lazy {
            findViewById(R.id.cv_ui_layout)
        }

        private val containerView: ViewGroup? by lazy {
            findViewById(R.id.ll_ui_container)
        }

        private val titleView: TextView? by lazy {
            findViewById(R.id.tv_ui_title)
        }

        val cancelView: ShapeTextView? by lazy {
            findViewById(R.id.tv_ui_cancel)
        }

        val cancelFrame: FrameLayout? by lazy {
            findViewById(R.id.fl_ui_cancel)
        }

        val confirmView: ShapeTextView? by lazy {
            findViewById(R.id.tv_ui_confirm)
        }

        init {
            // setLayout must come before the first read of any lazy view, because
            // setOnClickListener on the last line of this block reads cancelView and confirmView.
            setLayout(R.layout.ui_dialog)
            setDialogBackground(DialogBackground.defaultBackground)
            setWindowGravity(Gravity.CENTER)
            setOnClickListener(cancelView, confirmView)
        }

        /**
         * Defaults to true; passing false makes dismissIfAutoDismiss a no-op, so the dialog stays
         * open after button taps.
         */
        fun setAutoDismiss(dismiss: Boolean): B {
            autoDismiss = dismiss
            // The unchecked cast holds only when the subclass binds B to itself, as
            // InputDialog.Builder does with Builder<Builder>.
            return this as B
        }

        /**
         * Button handlers call this first, before notifying listeners.
         */
        fun dismissIfAutoDismiss() {
            if (autoDismiss) {
                dismiss()
            }
        }

        /** 设置取消按钮文本，文本为空时隐藏取消按钮 */
        fun setCancelText(@StringRes id: Int): B {
            return setCancelText(getString(id))
        }

        fun setCancelText(text: CharSequence?): B {
            cancelView?.text = text
            // Hides the whole cancel frame, not just its text, when the text is null or empty; ""
            // hides it, while " " keeps it visible.
            cancelFrame?.isVisible = !(text == null || "" == text.toString())
            return this as B
        }

        /** 设置取消按钮背景颜色 */
        fun setCancelViewBackgroundColor(@ColorRes id: Int = R.color.cr_9ca3af): B {
            // If cancelView or its shape builder is null the chain stops and nothing changes;
            // intoBackground applies the new solid colour to the view.
            cancelView?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(getContext(), id))
                ?.intoBackground()
            return this as B
        }

        /** 设置取消按钮文字颜色 */
        fun setCancelViewTextColor(@ColorRes id: Int = R.color.white): B {
            cancelView?.setTextColor(ContextCompat.getColor(getContext(), id))
            return this as B
        }

        /** 应用默认配色 */
        fun applyDefaultTheme(): B {
            // Sets colours on the card, the title and the cancel button; the confirm button is
            // left as it is.
            cardView?.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.white))
            titleView?.setTextColor(ContextCompat.getColor(getContext(), R.color.cr_111827))
            cancelView?.setTextColor(ContextCompat.getColor(getContext(), R.color.cr_4b5563_70))
            cancelView?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(getContext(), R.color.cr_e5e7eb))
                ?.intoBackground()
            return this as B
        }

        /** 设置确认按钮文本 */
        fun setConfirmText(@StringRes id: Int): B {
            return setConfirmText(getString(id))
        }

        fun setConfirmText(text: CharSequence?): B {
            // Always uses two-button mode, so confirm gets the dp_116 width and the cancel frame's
            // visibility is not touched.
            setMessageWithSign(text, false)
            return this as B
        }

        /** 设置确认按钮文本，isSignConfirm 为 true 时只显示确认按钮 */
        fun setMessageWithSign(text: CharSequence?, isSignConfirm: Boolean): B {
            confirmView?.text = text
            if (isSignConfirm) { // 单个按钮
                cancelFrame?.isVisible = false
                // 调整宽度
                text?.let {
                    // Length is counted in chars: a 7-char text gets dp_247 and "OK" gets dp_155;
                    // a null text leaves the width unchanged while cancel stays hidden.
                    val dimen =
                        if (it.length >= 7) context.resources.getDimension(R.dimen.dp_247)
                        else context.resources.getDimension(R.dimen.dp_155)
                    setConfirmViewWidth(dimen.toInt())
                }
            } else { // 两个按钮
                val dimen = context.resources.getDimension(R.dimen.dp_116)
                setConfirmViewWidth(dimen.toInt())
            }
            return this as B
        }

        /**
         * 设置确认按钮背景颜色
         */
        fun setConfirmViewBackgroundColor(@ColorRes id: Int = R.color.cr_bc): B {
            confirmView?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(getContext(), id))
                ?.intoBackground()
            return this as B
        }

        /** 设置确认按钮宽度 */
        fun setConfirmViewWidth(width: Int) {
            // Deferred with post, so the width is applied on a later pass of the UI thread;
            // reassigning layoutParams requests a relayout. The method returns Unit, so it cannot
            // be chained.
            confirmView?.post {
                confirmView?.apply {
                    val layoutParams = this.layoutParams
                    layoutParams.width = width
                    this.layoutParams = layoutParams
                }
            }
        }

        fun setContentLayout(@LayoutRes id: Int): B {
            // Inflated against containerView so the layout params match the container's type, but
            // not attached; setContentView does the adding.
            return setContentView(LayoutInflater.from(getContext()).inflate(id, containerView, false))
        }

        /** 将内容视图插入到容器中 */
        fun setContentView(view: View?): B {
            // Index 1 puts the view after the container's first child; addView throws if the
            // container holds no children at that point.
            containerView?.addView(view, 1)
            return this as B
        }

        /** 设置标题文字 */
        fun setTitle(@StringRes id: Int): B {
            return setTitle(getString(id))
        }

        fun setTitle(text: CharSequence?): B {
            titleView?.text = text
            return this as B
        }
    }


}
