/*
 * Animates a view's height by writing each 300 ms ValueAnimator frame into layoutParams.height and
 * requesting layout. Collapse runs toward zero and expand runs toward the view's unconstrained
 * measured height. A third animation rotates a view about its centre.
 */
package com.melnenix.liveai.util

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.RotateAnimation

object ViewAnimator {
    fun collapse(view: View) {
        // Collapse leaves visibility unchanged and keeps layoutParams.height fixed at 0
        // afterwards.
        val animator = ValueAnimator.ofInt(view.height, 0)
        animator.duration = 300
        animator.addUpdateListener { updateViewHeight(view, it) }
        animator.start()
    }

    fun expand(view: View) {
        view.visibility = View.VISIBLE
        // The start value is the current height, which is 0 after collapse.
        val targetHeight = view.height
        // UNSPECIFIED specs measure the view's natural size with no limit from the parent.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredHeight = view.measuredHeight
        val animator = ValueAnimator.ofInt(targetHeight, measuredHeight)
        animator.duration = 300
        animator.addUpdateListener { updateViewHeightExpand(view, it) }
        animator.start()
    }

    fun rotate(view: View?, from: Float, to: Float) {
        view?.apply {
            // Pivot in absolute pixels at the view's centre
            val animation = RotateAnimation(
                from, to,
                (this.width / 2).toFloat(),
                (this.height / 2).toFloat()
            )
            // fillAfter keeps the final angle on screen once the animation ends.
            animation.fillAfter = true
            animation.duration = 300
            this.startAnimation(animation)
        }
    }


    private fun updateViewHeight(view: View, animation: ValueAnimator) {
        val params = view.layoutParams
        // layoutParams must be non-null, so the view needs a parent, and the height stays fixed at
        // the last frame's value.
        params.height = animation.animatedValue as Int
        view.requestLayout()
    }
    private fun updateViewHeightExpand(view: View, animation: ValueAnimator) {
        val params = view.layoutParams
        params.height = animation.animatedValue as Int
        view.requestLayout()
    }


}
