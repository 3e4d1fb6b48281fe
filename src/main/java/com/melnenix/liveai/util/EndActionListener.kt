/*
 * Adapts an optional lambda into an animator listener that runs it only when an animation ends; a
 * null lambda does nothing.
 */
package com.melnenix.liveai.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class EndActionListener(private val endAction: (() -> Unit)?): AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        endAction?.invoke()
    }
}
