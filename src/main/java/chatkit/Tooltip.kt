package chatkit

import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.TextView

/**
 * The text selection of a chat bubble. Showing it hands the selected part of the anchor's text, or
 * the whole text when nothing is selected, to [Listener.onSubmit]; the message menu is what the
 * user then sees.
 */
class Tooltip private constructor(private var anchor: TextView?) {

    interface Listener {
        fun onShow()
        fun onTextChanged(s: String?)
        fun onSubmit(content: CharSequence)
        fun onCancel()
        fun onReset()
        fun onDismiss()
        fun onPause()
        fun onClick(p0: View?)
        fun onLongClick(p0: View?)
    }

    private var listener: Listener? = null

    var isShowing = false
        private set

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun updateAnchor(anchor: TextView?) {
        this.anchor = anchor
    }

    fun show() {
        val view = anchor ?: return
        isShowing = true
        listener?.onShow()
        val text = view.text ?: ""
        val start = view.selectionStart
        val end = view.selectionEnd
        val selected = if (start in 0 until end && end <= text.length) text.subSequence(start, end) else text
        listener?.onSubmit(selected)
    }

    fun hide() {
        if (isShowing) listener?.onPause()
        isShowing = false
    }

    fun dismiss() {
        val wasShowing = isShowing
        isShowing = false
        if (wasShowing) listener?.onDismiss()
    }

    class Builder(private val anchor: TextView?) {
        fun setBackgroundColor(color: Int) = this
        fun setTextSize(size: Float) = this
        fun setStrokeColor(color: Int) = this
        fun setShadowEnabled(enabled: Boolean) = this
        fun setArrowEnabled(enabled: Boolean) = this
        fun setOutsideTouchable(touchable: Boolean) = this
        fun setFocusable(focusable: Boolean) = this
        fun build() = Tooltip(anchor)
    }

    companion object {
        /** Drops the anchor's text selection once the selected part has been taken. */
        fun clear(tooltip: Tooltip?) {
            val text = tooltip?.anchor?.text
            if (text is Spannable) Selection.removeSelection(text)
            tooltip?.isShowing = false
        }
    }
}
