/*
 * Reads status bar, navigation bar and gesture sizes for the current window. Each helper gives 0
 * or false when the value cannot be read. The two Activity helpers report exceptions to Bugly
 * instead of throwing.
 */
package com.melnenix.liveai.util

import android.app.Activity
import android.content.Context
import android.graphics.Insets
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

import com.tencent.bugly.crashreport.CrashReport

object WindowInsetsUtil {

    /**
     * 获取状态栏高度（px）
     */
    fun getStatusBarHeight(context: Activity): Int {
        val statusBarHeight = try {
            val statusBarHeightId =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // The framework dimension is looked up by name. An id of 0 means it was not found and
            // gives 0.
            if (statusBarHeightId > 0) context.resources.getDimensionPixelSize(statusBarHeightId) else 0
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            0
        }
        // A zero height, whether from a missing resource or an exception, falls back to the top of
        // the visible display frame, which is also 0 on failure.
        return if (statusBarHeight == 0) getWindowVisibleTop(context) else statusBarHeight
    }

    /**
     * 获取当前窗口可见区域顶部的 top 值。
     */
    fun getWindowVisibleTop(context: Activity): Int {
        return try {
            val rect = Rect()
            context.window.decorView.getWindowVisibleDisplayFrame(rect)
            rect.top
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            0
        }
    }
    /**
     * 判断是否有虚拟按钮。
     * 屏幕底部小黑条也认为是虚拟按钮
     */
    fun hasNoNavigationBar(context: Context): Boolean {

        // Below Android R there are no window metrics, so the method returns false.
        val currentWindowMetrics = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.getSystemService(WindowManager::class.java).currentWindowMetrics
        } else {
            null
        }

         if (currentWindowMetrics != null) {
            val insets: Insets = currentWindowMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
             // Insets are read ignoring visibility, so a hidden bar still counts. The result is
             // true only when the bottom system-bar inset is 0.
             return insets.bottom == 0  // 无导航则底边为 0（有虚拟键或手势底边 >0）
        }
        return false
    }

    /**
     * 返回是否有底部的系统手势区域
     */
    fun hasBottomSystemGestures(view: View?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // rootWindowInsets is null for a null or detached view, which gives false.
            val rootWindowInsets: WindowInsets? = view?.rootWindowInsets
            if (rootWindowInsets != null) {
                val insets = rootWindowInsets.getInsets(
                    WindowInsets.Type.systemGestures()
                )
                insets.bottom > 0
            } else {
                false
            }
        } else {
            false
        }
    }
}
