package com.melnenix.liveai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A horizontal strip of views that tells its listener each time it is scrolled to its end.
 */
class HorizontalScrollSlideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val container = LinearLayout(context)
    private var onSlideEnd: (() -> Unit)? = null
    private var atEnd = false

    init {
        isHorizontalScrollBarEnabled = false
        addView(container, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows [views] side by side, in order; a view shown elsewhere is moved here. */
    fun setSlideViews(views: List<View>) {
        container.removeAllViews()
        views.distinct().forEach { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
        }
        atEnd = false
    }

    fun setOnSlideEndListener(listener: () -> Unit) {
        onSlideEnd = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val end = !canScrollHorizontally(1)
        if (end && !atEnd) onSlideEnd?.invoke()
        atEnd = end
    }
}
