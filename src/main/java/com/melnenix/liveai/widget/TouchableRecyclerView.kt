/*
 * Lets one outside listener see each MotionEvent dispatched to the list, before the list or its
 * children handle it, without changing how the list scrolls or clicks.
 */
package com.melnenix.liveai.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that reports every touch it receives before handling it.
 */
class TouchableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnTouchListener {
        fun dispatchTouchEvent(ev: MotionEvent)
    }

    private var touchListener: OnTouchListener? = null

    fun setTouchListener(listener: OnTouchListener?) {
        touchListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The listener runs first and cannot consume the event. The super call alone decides the
        // return value.
        touchListener?.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
