/*
 * Renders views into one tall bitmap and stores bitmaps in the gallery. captureScrollableBitmap
 * stacks a top view, the full content of a scrollable container and a bottom view, and uses
 * measureRecyclerHeight to size RecyclerView content off screen. saveBitmapToGallery writes a
 * bitmap as a JPEG through MediaStore. The capture re-lays out the live scrollable view to its
 * full height, so it must run on the main thread once the views have widths.
 */
package com.melnenix.liveai.util

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.tencent.bugly.crashreport.CrashReport

import kotlin.math.max

object ScreenshotUtil {

    /**
     * Gets the content height without scrolling: each item gets a fresh ViewHolder and is bound
     * and measured at a fixed width with unbounded height. An empty adapter gives 0.
     */
    fun measureRecyclerHeight(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is StaggeredGridLayoutManager) {
            // 处理瀑布流布局的高度测量
            val spanCount = layoutManager.spanCount
            val itemCountPerSpan = IntArray(spanCount)

            for (i in 0 until layoutManager.itemCount) {
                val holder = recyclerView.adapter!!.createViewHolder(
                    recyclerView,
                    recyclerView.adapter!!.getItemViewType(i)
                )
                recyclerView.adapter!!.onBindViewHolder(holder, i)
                holder.itemView.measure(
                    MeasureSpec.makeMeasureSpec(recyclerView.width / spanCount, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                // Items go to columns round robin by index, not by where the staggered layout
                // really puts them. For example, with two spans and heights 100, 50 and 80, the
                // columns are 180 and 50, and the max returns 180.
                itemCountPerSpan[i % spanCount] += holder.itemView.measuredHeight
            }

            return itemCountPerSpan.max()
        } else {
            // 处理线性布局的高度测量
            var totalHeight = 0
            // Any other layout manager counts as one column: the sum of all item heights at full
            // width.
            for (i in 0 until recyclerView.adapter!!.itemCount) {
                val holder = recyclerView.adapter!!.createViewHolder(
                    recyclerView,
                    recyclerView.adapter!!.getItemViewType(i)
                )
                recyclerView.adapter!!.onBindViewHolder(holder, i)
                holder.itemView.measure(
                    MeasureSpec.makeMeasureSpec(recyclerView.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                totalHeight += holder.itemView.measuredHeight
            }

            return totalHeight
        }
    }

    /**
     * 将顶部视图、可滚动内容的完整高度和底部视图依次绘制到一张长图中
     */
    @SuppressLint("NewApi")
    fun captureScrollableBitmap(
        backgroundView: View,
        scrollableView: ViewGroup,
        topView: View,
        bottomView: View,
        @ColorInt backgroundColor: Int = Color.TRANSPARENT
    ): Bitmap? {
        try {
            // RecyclerView content is measured item by item. A ScrollView uses its first child's
            // height, or 0 if it has no child. Anything else uses its own height.
            val height = when (scrollableView) {
                is RecyclerView -> measureRecyclerHeight(scrollableView)
                is ScrollView -> scrollableView.getChildAt(0)?.height ?: 0
                else -> scrollableView.height
            }
            val width = scrollableView.width
            // Height is top + content + bottom, for example 120 + 2000 + 80 = 2200. max(…, 1)
            // keeps both sizes positive, which createBitmap requires. RGB_565 has no alpha
            // channel.
            val bitmap = Bitmap.createBitmap(
                max(width, 1),
                max(topView.height + height + bottomView.height, 1),
                Bitmap.Config.RGB_565
            ).apply {
                this.density = DisplayMetrics.DENSITY_DEVICE_STABLE
            }
            val canvas = Canvas(bitmap)
            if (backgroundColor != Color.TRANSPARENT) {
                canvas.drawColor(backgroundColor)
            }
            // The background and top view both draw at the origin. The translate then moves the
            // content below the top view.
            backgroundView.draw(canvas)
            topView.draw(canvas)
            canvas.translate(0f, topView.height.toFloat())
            when (scrollableView) {
                is RecyclerView -> {
                    scrollableView.scrollToPosition(0) // 滚动到顶部
                    // The unbounded measure and the layout at the full content height make the
                    // RecyclerView place all its items, so draw renders everything, not just the
                    // visible part.
                    scrollableView.measure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    )
                    scrollableView.layout(
                        0,
                        0,
                        scrollableView.width,
                        height
                    )
                }
                is ScrollView -> {
                    scrollableView.fullScroll(View.FOCUS_UP) // 滚动到顶部
                    // The child is laid out from the top-left, so the ScrollView draws its content
                    // from the start.
                    scrollableView.getChildAt(0)?.layout(
                        0,
                        0,
                        scrollableView.width,
                        height
                    )
                }
            }
            scrollableView.draw(canvas)
            canvas.translate(0f, height.toFloat())
            bottomView.draw(canvas)
            return bitmap
        } catch (e: Exception) {
            // Any failure, including a null adapter inside measureRecyclerHeight, is reported to
            // Bugly, and the caller gets null.
            CrashReport.postCatchedException(e)
            return null
        }
    }

    /**
     * 保存 Bitmap 到图库
     *
     * @param context Context
     * @return Uri 保存成功返回 Uri，否则返回 null
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap): Uri? {
        val fileName = "chat_${System.currentTimeMillis()}.jpg"
        val contentValues = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH exists only from Android Q. Earlier versions use the provider's
                // default location.
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }

        val uri = context.contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        // The Uri is returned once the image is written. Null means the insert or the write failed.
        uri?.let {
            // A null stream counts as a failure, as does compress returning false. 90 is the JPEG
            // quality.
            val saved = context.contentResolver.openOutputStream(it)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            } ?: false
            if (!saved) {
                // Deleting the inserted row keeps a failed write from leaving an empty gallery
                // entry.
                context.contentResolver.delete(it, null, null)
                return null
            }
        }

        return uri
    }
}
