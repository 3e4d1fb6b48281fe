/*
 * Runs an optional lambda when an animation ends; a null lambda does nothing.
 */
package extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimatorEndListener(private val action: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        action?.invoke()
    }
}
