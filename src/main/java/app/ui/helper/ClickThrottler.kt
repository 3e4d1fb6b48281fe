/*
 * Rate-limits repeated UI events by remembering when each one was last accepted. Views and string
 * tags each get their own timestamp, while click and touch checks each share one timestamp across
 * all callers.
 */
package app.ui.helper

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

object ClickThrottler {
    /**
     * WeakHashMap keys let a discarded view be garbage-collected along with its timestamp.
     */
    private val viewClickTimes = WeakHashMap<View, Long>()
    private var tagClickTimes = HashMap<String, Long>()
    private var lastClickTime: Long = 0L
    private var lastTouchTime: Long = 0L

    /** 基于 View 维度的防抖 */
    fun isViewBlocked(view: View, intervalMs: Long = 1000): Boolean {
        val now = System.currentTimeMillis()
        val lastTime = viewClickTimes[view] ?: 0L
        // A view never seen before reads 0, so it passes. A rejected call does not refresh the
        // time, so with 1000 ms, taps at 0, 600 and 1100 ms pass, block, then pass.
        val blocked = (now - lastTime) < intervalMs
        if (!blocked) {
            viewClickTimes[view] = now
        }
        return blocked
    }

    /** 基于时间间隔的点击节流 */
    fun allowClick(intervalMillis: Long = 1000L): Boolean {
        val now = SystemClock.uptimeMillis()
        // Unlike the other checks, this one returns true when the click is allowed.
        if (now - lastClickTime < intervalMillis) return false
        lastClickTime = now
        return true
    }

    /** 基于时间间隔的触摸事件节流 */
    fun isTouchBlocked(intervalMillis: Long = 1000L): Boolean {
        val now = SystemClock.uptimeMillis()
        if (now - lastTouchTime < intervalMillis) return true
        lastTouchTime = now
        return false
    }

    /** 通用 Tag 维度防抖 */
    fun isTagBlocked(tag: String, intervalMs: Long = 1000): Boolean {
        val now = System.currentTimeMillis()
        val lastTime = tagClickTimes[tag] ?: 0L
        val blocked = (now - lastTime) < intervalMs
        if (!blocked) {
            tagClickTimes[tag] = now
        }
        return blocked
    }
}
