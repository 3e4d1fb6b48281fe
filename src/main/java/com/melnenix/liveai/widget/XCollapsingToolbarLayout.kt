/*
 * Turns the collapsing toolbar's scrim updates into change notifications: listeners are called
 * only when the shown state flips, and they receive the new state.
 */
package com.melnenix.liveai.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * A CollapsingToolbarLayout that tells its listeners when its scrim shows (collapsed) or hides
 * (expanded).
 */
class XCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    interface OnScrimsStateChangeListener {
        fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean)
    }

    private val listeners = mutableListOf<OnScrimsStateChangeListener>()
    private var scrimsShown = false

    fun addOnScrimsStateChangeListener(listener: OnScrimsStateChangeListener) {
        listeners.add(listener)
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        // super runs before the check, so the scrim itself is still updated even when no change is
        // reported.
        super.setScrimsShown(shown, animate)
        // A call with an unchanged value returns here. Because the field starts false, the first
        // notification can only be a show.
        if (scrimsShown == shown) return
        scrimsShown = shown
        listeners.forEach { it.onScrimsStateChange(this, shown) }
    }
}
