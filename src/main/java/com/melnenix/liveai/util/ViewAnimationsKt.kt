/*
 * Makes a view visible and animates it from the given scale and full transparency up to full size
 * and opacity, with overshoot, then runs onEnd.
 */
package com.melnenix.liveai.util

import android.view.View
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

/**
 * 淡入放大显示
 */
fun View.scaleIn(
    scale: Float = 0f,
    duration: Long = 600,
    interpolator: Interpolator = OvershootInterpolator(2f),
    onEnd: (()-> Unit)? = null
) {
    // Cancels any running animation first so it cannot override the start values set below.
    animate().cancel()

    scaleX = scale
    scaleY = scale
    alpha = 0f
    visibility = View.VISIBLE
    animate()
        .scaleX(1f)
        .scaleY(1f)
        .alpha(1f)
        .setDuration(duration)
        .setInterpolator(interpolator)
        .withEndAction { onEnd?.invoke() }
}
