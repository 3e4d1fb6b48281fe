/*
 * Renders views into bitmaps by drawing them onto a Canvas backed by a freshly allocated bitmap.
 * Sizes come from the views' current laid-out or measured dimensions, so a view that has not been
 * laid out reports zero. The source can be a single view at its own size, the window's decor view
 * through the drawing cache, or a view group at a height summed from its children. concatBitmaps
 * stacks two results vertically. captureScrollable retries with a smaller RGB_565 bitmap at the
 * visible size when the full ARGB_8888 allocation runs out of memory.
 */
package com.melnenix.liveai.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.annotation.RequiresApi

object ScreenshotUtils {

    /**
     * Capture a view as Bitmap
     */
    fun captureView(view: View): Bitmap {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT)
        view.draw(canvas)
        return bitmap
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    fun useHardwareLayer(group: ViewGroup) {
        // A layer is set only when the group is not already hardware accelerated.
        if (!group.isHardwareAccelerated) {
            group.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }
    

    

    /**
     * Capture the entire activity screenshot
     */
    fun captureActivity(activity: Activity): Bitmap? {
        val view = activity.window.decorView
        // The cache must be enabled and built before drawingCache returns a bitmap; a null cache
        // returns null.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val bitmap = view.drawingCache ?: return null
        var screenshot: Bitmap? = null
        try {
            val statusBarSize = Rect()
            view.getWindowVisibleDisplayFrame(statusBarSize)
            // The top of the visible display frame is used as the status bar height. For example,
            // with a top of 63 and heightPixels of 2340, the crop keeps rows 63 to 2339, which is
            // 2277 rows.
            val statusBarHeight = statusBarSize.top
            val displayMetrics = activity.resources.displayMetrics
            screenshot = Bitmap.createBitmap(
                bitmap,
                0,
                statusBarHeight,
                displayMetrics.widthPixels,
                displayMetrics.heightPixels - statusBarHeight
            )
        } catch (e: Exception) {
            // A crop reaching past the cache bitmap throws here, and the method then returns null.
            e.printStackTrace()
        } finally {
            // The finally block releases the cache on both the success path and the failure path.
            view.destroyDrawingCache()
            view.isDrawingCacheEnabled = false
        }
        return screenshot
    }

    /**
     * Capture a scrollable view group (a ScrollView, or any view group by the summed height of its children)
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun captureScrollable(viewGroup: ViewGroup): Bitmap? {
        return try {
            // A ScrollView uses its single child's full height. Any other group sums its padding
            // and the children's measured heights, e.g. padding 16+16 with children 200 and 300
            // gives 532.
            val height = when (viewGroup) {
                is ScrollView -> viewGroup.getChildAt(0)?.height ?: 0
                else -> {
                    val padding = viewGroup.paddingTop + viewGroup.paddingBottom
                    val childrenHeight = (0 until viewGroup.childCount)
                        .sumOf { i -> viewGroup.getChildAt(i).measuredHeight.toLong() }
                    padding + childrenHeight
                }
            }.toInt()

            // coerceAtLeast(1) keeps an empty or unmeasured group from requesting a zero-size
            // bitmap.
            val bitmap = Bitmap.createBitmap(
                viewGroup.width.coerceAtLeast(1),
                height.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )

            bitmap?.let {
                val canvas = Canvas(it)
                canvas.translate(-viewGroup.scrollX.toFloat(), -viewGroup.scrollY.toFloat())

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // The runtime check matches the API level that useHardwareLayer requires.
                    useHardwareLayer(viewGroup)
                }

                viewGroup.draw(canvas)
                it
            }
        } catch (e: OutOfMemoryError) {
            // 处理大尺寸截图时的内存不足
            Bitmap.createBitmap(viewGroup.width, viewGroup.height, Bitmap.Config.RGB_565)
                ?.also {
                    // The fallback draws only the visible width and height in RGB_565, which uses
                    // two bytes per pixel instead of four and has no alpha. For example, 1080×2400
                    // takes about 5.2 MB instead of 10.4 MB.
                    val canvas = Canvas(it)
                    canvas.translate(-viewGroup.scrollX.toFloat(), -viewGroup.scrollY.toFloat())
                    viewGroup.draw(canvas)
                }
                ?: throw IllegalStateException("OOM with ARGB_8888 config")
        } catch (e: Exception) {
            // Only exceptions from the try block land here; anything thrown inside the OOM
            // fallback reaches the caller.
            null
        }
    }

    /**
     * Capture a view group at the summed height of its children
     */
    fun captureChildren(viewGroup: ViewGroup): Bitmap? {
        var totalHeight = 0
        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            // This sums the laid-out heights and ignores padding and margins, unlike
            // captureScrollable, which uses measured heights plus padding.
            totalHeight += view.height
        }
        // With no children, totalHeight is 0 and createBitmap throws.
        val bitmap = Bitmap.createBitmap(
            viewGroup.width,
            totalHeight,
            Bitmap.Config.ARGB_8888
        )

        // Draw the view to the bitmap
        val canvas = Canvas(bitmap)
        viewGroup.draw(canvas)
        return bitmap
    }

    /**
     * Combine two Bitmaps into one, using the top bitmap's width
     */
    fun concatBitmaps(topBitmap: Bitmap, bottomBitmap: Bitmap): Bitmap? {
        val widthTop = topBitmap.width
        val heightTop = topBitmap.height
        val heightBottom = bottomBitmap.height
        val newWidth = widthTop
        // The output takes the top bitmap's width and stacks the heights, e.g. 100 and 250 give
        // 350.
        val newHeight = heightTop + heightBottom
        val result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        // Draw top bitmap
        val topRect = Rect(0, 0, newWidth, heightTop)
        // Using the same rect as source and destination draws the top bitmap 1:1 at the origin.
        canvas.drawBitmap(topBitmap, topRect, topRect, null)

        // Draw bottom bitmap below top
        val bottomRect = RectF(0f, heightTop.toFloat(), newWidth.toFloat(), newHeight.toFloat())
        val bottomSrc = Rect(0, 0, newWidth, heightBottom)
        // The destination is the same size as the source, offset down by heightTop, so the bottom
        // bitmap is not scaled.
        canvas.drawBitmap(bottomBitmap, bottomSrc, bottomRect, null)
        return result
    }


}
