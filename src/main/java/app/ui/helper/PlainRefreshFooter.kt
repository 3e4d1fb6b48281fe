/*
 * Shows a centered TextView in the layout's footer slot and rewrites its text on each load state
 * change, on load finish and on a no-more-data switch. The noMoreData flag, set through the
 * layout, holds the no-more-data text until it is cleared.
 */
package app.ui.helper

import android.content.Context
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * The app's load-more footer: one line of text that follows the loading state and tells when
 * there is no more data.
 */
class PlainRefreshFooter(context: Context) : SimpleComponent(context, null, 0), RefreshFooter {

    private val textView = TextView(context).apply { gravity = Gravity.CENTER }
    private var noMoreData = false

    init {
        // This is 12 dp of vertical padding in pixels; at density 3.0 that is 36 px.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        textView.setPadding(0, padding, 0, padding)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        textView.text = "上拉加载更多"
    }

    /**
     * Returning true tells the layout that this footer shows the no-more-data state itself.
     */
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        textView.text = if (noMoreData) "没有更多数据了" else "上拉加载更多"
        return true
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        if (noMoreData) return
        when (newState) {
            RefreshState.PullUpToLoad -> textView.text = "上拉加载更多"
            RefreshState.ReleaseToLoad -> textView.text = "释放立即加载"
            RefreshState.Loading, RefreshState.LoadReleased -> textView.text = "正在加载..."
            else -> {}
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        if (!noMoreData) textView.text = if (success) "加载完成" else "加载失败"
        // The layout waits 300 ms before closing the footer, which leaves the finish text in view.
        return 300
    }
}
