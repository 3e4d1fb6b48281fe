/*
 * Shows a centered TextView in the layout's header slot and rewrites its text as the refresh state
 * changes and when a refresh finishes; unlike the footer, it has no no-more-data state.
 */
package app.ui.helper

import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The app's pull-to-refresh header: one line of text that follows the refresh state.
 */
class PlainRefreshHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {

    private val textView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        // This is 16 dp of vertical padding in pixels; at density 2.0 that is 32 px.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        textView.setPadding(0, padding, 0, padding)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        textView.text = "下拉刷新"
    }

    /**
     * Returns this so the call can be chained where the header is built.
     */
    fun setAccentColor(@ColorInt color: Int): PlainRefreshHeader {
        textView.setTextColor(color)
        return this
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.PullDownToRefresh -> textView.text = "下拉刷新"
            RefreshState.ReleaseToRefresh -> textView.text = "释放立即刷新"
            // The released state shows the same text as refreshing.
            RefreshState.Refreshing, RefreshState.RefreshReleased -> textView.text = "正在刷新..."
            else -> {}
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        textView.text = if (success) "刷新完成" else "刷新失败"
        // The layout waits 500 ms before closing the header, which leaves the finish text in view.
        return 500
    }
}
