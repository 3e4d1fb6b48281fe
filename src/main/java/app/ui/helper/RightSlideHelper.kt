/*
 * Drags a view to the right and either slides it fully off screen or springs it back to its
 * resting position. The touch listener is only installed once the view has been laid out and its
 * width is known. After that, down, move and release events run in order through a
 * VelocityTracker, and translationX is the shared position state. Release picks one of two
 * animations based on velocity or the distance already covered.
 */
package app.ui.helper

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.math.abs

/**
 * 右滑手势辅助类
 *
 * 特性：
 * - 未达到阈值时弹性回弹（OvershootInterpolator）
 * - 达到阈值时加速滑出（AccelerateInterpolator）
 * - 回弹时自动恢复原位
 * - 滑出阈值可配置
 * - 支持滑出事件回调
 * - 支持滑动进度回调
 *
 * 使用方式：
 * RightSlideHelper.attach(view) {
 *     dismissFraction = 0.3f
 *     flingVelocity = 2000f
 *     onProgress = { progress -> }
 *     onSlideOut = { }
 * }
 */
class RightSlideHelper private constructor(
    private val targetView: View,
    private val config: SlideConfig
) : View.OnTouchListener {

    companion object {
        @JvmStatic
        fun attach(
            view: View,
            configBuilder: SlideConfig.() -> Unit = {}
        ) {
            // No reference is returned or kept here: the posted runnable holds the new instance,
            // and once it runs the view holds it as its touch listener.
            RightSlideHelper(view, SlideConfig().apply(configBuilder))
        }
    }

    private var viewWidth = 0
    private var velocityTracker: VelocityTracker? = null

    private var lastRawX = 0f
    private var isDragging = false

    init {
        // The posted call runs after layout, so width is non-zero by then. Touches before then are
        // not handled by this helper.
        targetView.post { initWidth() }
    }

    private fun initWidth() {
        viewWidth = targetView.width
        targetView.setOnTouchListener(this)
    }

    /**
     * Consuming ACTION_DOWN is what makes the view receive the move and up events. Other actions,
     * such as extra pointers, return false.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> handleDown(event)
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> handleRelease()
            else -> return false
        }
        return true
    }

    // region 按下事件初始化跟踪
    private fun handleDown(event: MotionEvent) {
        lastRawX = event.rawX
        isDragging = false
        startTracking(event)
    }

    private fun startTracking(event: MotionEvent) {
        velocityTracker = VelocityTracker.obtain().apply {
            addMovement(event)
        }
    }
    // endregion

    // region 移动手势更新位移
    private fun handleMove(event: MotionEvent) {
        val currentRawX = event.rawX
        val deltaX = currentRawX - lastRawX

        // Only rightward movement sets isDragging. Leftward movement pulls the view back, scaled
        // by dragFactor and never below 0.
        if (deltaX > 0f) {
            isDragging = true
            val currentTranslation = targetView.translationX
            val damping = computeDamping(currentTranslation)
            targetView.translationX = currentTranslation + deltaX * damping
            // Progress is taken from the translation before this move's increment is added.
            config.onProgress?.invoke(currentTranslation / viewWidth)
        } else {
            if (targetView.translationX > 0f) {
                targetView.translationX = (targetView.translationX + deltaX * config.dragFactor).coerceAtLeast(0f)
            }
        }

        lastRawX = currentRawX
        velocityTracker?.addMovement(event)
    }
    // endregion

    private fun computeDamping(currentTranslation: Float): Float {
        // Damping falls from startScale to endScale over the first 80% of the width. Example:
        // width 1000, defaults 0.65 and 0.25, translation 400 gives progress 0.5 and damping 0.45.
        // From 800 px onward, damping stays at 0.25.
        val progress = (currentTranslation / (viewWidth * 0.8f)).coerceIn(0f, 1f)
        return config.startScale - progress * (config.startScale - config.endScale)
    }
    // region 释放事件处理结果
    private fun handleRelease() {
        velocityTracker?.apply {
            // A unit of 1000 makes xVelocity pixels per second, the same unit as flingVelocity.
            computeCurrentVelocity(1000)
            val velocityX = xVelocity

            // Only a gesture that moved right can dismiss. Then either a fast rightward fling
            // or a translation past dismissFraction of the width is enough.
            val shouldDismiss = isDragging && (
                    velocityX > config.flingVelocity ||
                            (targetView.translationX / viewWidth > config.dismissFraction)
                    )

            // Example with defaults and width 1000: a 300 px drag released slowly gives 0.3 >
            // 0.25, so the view slides out.
            if (shouldDismiss) {
                animateOut(velocityX)
            } else {
                animateBack()
            }

            // The tracker goes back to the system pool, and the field is cleared so the next
            // ACTION_DOWN obtains a fresh one.
            recycle()
        }
        velocityTracker = null
    }
    // endregion

    // region 执行对应的动画或重置操作
    private fun animateOut(velocityX: Float) {
        val targetX = viewWidth.toFloat()
        // Duration is based on the full width, whatever the current offset. Width 1000 at 5000
        // px/s gives 200 ms. A velocity near 0 is raised to 1 px/s, which gives a huge value that
        // is clamped to 400 ms.
        val remainDistance = viewWidth.toFloat()
        val pixelsPerSecond = abs(velocityX).coerceAtLeast(1f)
        val duration = (remainDistance / pixelsPerSecond * 1000).toLong().coerceIn(100, 400)

        targetView.animate()
            .translationX(targetX)
            .setDuration(duration)
            .setInterpolator(AccelerateInterpolator())
            .withEndAction(config.onSlideOut?.let { action -> Runnable { action() } })
            .start()
    }

    private fun animateBack() {
        targetView.animate()
            .translationX(0f)
            .setDuration(250)
            .setInterpolator(OvershootInterpolator(0.5f))
            .start()
    }
    // endregion

    private fun SlideConfig.applyDefaults() {
        dismissFraction = dismissFraction.coerceIn(0.1f, 0.5f)
        flingVelocity   = flingVelocity.coerceAtLeast(100f)
        startScale      = startScale.coerceIn(0.3f, 1.0f)
        // The upper bound keeps endScale at least 0.1 below startScale. Because startScale is at
        // least 0.3, that bound is at least 0.2, which stays above the 0.05 floor.
        endScale        = endScale.coerceIn(0.05f, startScale - 0.1f)
        dragFactor      = dragFactor.coerceIn(0.2f, 0.8f)
    }

    /**
     * dismissFraction is a share of the view width, flingVelocity is in pixels per second, the two
     * scales bound rightward damping, and dragFactor scales leftward movement.
     */
    class SlideConfig {
        var dismissFraction = 0.25f
        var flingVelocity = 1500f

        var startScale = 0.65f
        var endScale = 0.25f

        var dragFactor = 0.5f

        var onSlideOut: (() -> Unit)? = null
        var onProgress: ((Float) -> Unit)? = null

        fun doOnSlideOut(block: () -> Unit) {
            onSlideOut = block
        }

        fun doOnProgress(block: (Float) -> Unit) {
            onProgress = block
        }
    }
}
