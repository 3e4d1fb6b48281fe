/*
 * Reads display sizes from the WindowManager's default display and converts between dp and pixels
 * using the display density from the context's resources.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object ScreenUtils {
    /**
     * 获取屏幕的分辨率
     */
    fun getScreenResolution(context: Context): String {
        val mDisplayMetrics = DisplayMetrics()
        val mWindowManager = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealMetrics reports the full physical display. These numbers can therefore exceed the
        // height and width below, which use getMetrics and may leave out system decorations. The
        // method returns a labelled string rather than bare numbers.
        mWindowManager.defaultDisplay.getRealMetrics(mDisplayMetrics)
        return "屏幕的分辨率为: " + mDisplayMetrics.widthPixels + "*" + mDisplayMetrics.heightPixels
    }

    /**
     * 获取屏幕的高度
     */
    fun getScreenHeight(_context: Context): Int {
        val wm = _context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        val display = wm.defaultDisplay
        // If there is no default display, the metrics are left unfilled.
        display?.getMetrics(dm)
        return dm.heightPixels
    }

    /**
     * 获取屏幕的宽度
     */
    fun getScreenWidth(_context: Context): Int {
        val wm = _context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        val display = wm.defaultDisplay
        display?.getMetrics(dm)
        return dm.widthPixels
    }


    /**
     * 根据手机的分辨率从 dip（像素） 的单位 转成为 px
     */
    fun dipToPx(context: Context, dipValue: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel, so 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px. If reading the density throws, the dp value is returned truncated
        // without scaling.
        var value:Float = dipValue
        try {
            val scale = context.resources.displayMetrics.density
            value = dipValue * scale + 0.5f
        } catch (e: Exception) {
        }
        return value.toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun pxToDip(context: Context, pxValue: Float): Int {
        // This uses the same rounding in the other direction: 28 px at density 2.75 gives about
        // 10.18 + 0.5 = 10.68, which truncates to 10 dp.
        var value = pxValue
        try {
            val scale = context.resources.displayMetrics.density
            value = pxValue / scale + 0.5f
        } catch (e: Exception) {
        }
        return value.toInt()
    }



}
