/*
 * Animates views with rotation, a scale-and-fade entrance and slides from XML animation resources,
 * and adds a debounced click listener. The slide helpers read and set visibility themselves:
 * slideDown skips a view that is already visible, while slideUp skips one that is already gone and
 * hides it only when its animation ends.
 */
package extensions

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import com.zhike.naitangai.R

fun View.rotateView(toValue: Float = 180f, duration: Long = 300L) {
    this.animate()
        .rotation(toValue)
        .setDuration(duration)
        .start()
}

// 防止短时间内重复点击
fun View.setOnSafeClickListener(debounceTime: Long = 500, action: (View) -> Unit) {
    var lastClickTime = 0L
    this.setOnClickListener { view ->
        if (System.currentTimeMillis() - lastClickTime < debounceTime) return@setOnClickListener
        action.invoke(view)
        lastClickTime = System.currentTimeMillis()
    }
}

fun View.scaleIn(
    startScale: Float = 0f,
    duration: Long = 600L,
    interpolator: Interpolator = OvershootInterpolator(2f),
    action: (() -> Unit)? = null
) {
    // Cancels any running property animation and resets scale and alpha, so a repeated call
    // restarts from startScale rather than from the current state.
    animate().cancel()
    scaleX = startScale
    scaleY = startScale
    alpha = 0f
    visibility = View.VISIBLE

    animate()
        .scaleX(1f)
        .scaleY(1f)
        .alpha(1f)
        .setDuration(duration)
        .setInterpolator(interpolator)
        .withEndAction { action?.invoke() }
}

fun slideDown(view: View?, duration: Long = 300L, action: (() -> Unit)? = null) {
    if (view == null) {
        return
    }
    if(view.visibility == View.VISIBLE) {
        return
    }
    view.visibility = View.VISIBLE
    val anim = AnimationUtils.loadAnimation(view.context, R.anim.slide_down)
    anim.duration = duration
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            action?.invoke()
        }
    })
    view.startAnimation(anim)
}

// Function to slide up the view
fun slideUp(view: View?, duration: Long = 300L, action: (() -> Unit)? = null) {
    if (view == null) {
        return
    }
    if (view.visibility == View.GONE) {
        return
    }
    val anim = AnimationUtils.loadAnimation(view.context, R.anim.slide_up)
    anim.duration = duration
    anim.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = View.GONE
            action?.invoke()
        }
    })
    view.startAnimation(anim)
}

fun View.toggleRotation(toValue: Float = 180f) {
    this.animate()
        .rotation(if (this.rotation == 0f) toValue else 0f)
        .setDuration(300)
        .start()
}
