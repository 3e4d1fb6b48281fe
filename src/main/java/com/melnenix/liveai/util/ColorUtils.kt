package com.melnenix.liveai.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R

object ColorUtils {

    /** Alpha the poster cards put over a picked colour. */
    private const val DEFAULT_ALPHA = 0xCC

    /**
     * The most frequent colour of [bitmap], counted over a 32 x 32 sample in 4-bit-per-channel
     * buckets; the accent colour when there is no bitmap.
     */
    fun pickDominantColor(bitmap: Bitmap?, context: Context): Int {
        if (bitmap == null || bitmap.width == 0 || bitmap.height == 0) {
            return ContextCompat.getColor(context, R.color.common_accent_color)
        }
        val sample = Bitmap.createScaledBitmap(bitmap, 32, 32, true)
        val counts = HashMap<Int, Int>()
        val sums = HashMap<Int, IntArray>()
        for (x in 0 until sample.width) {
            for (y in 0 until sample.height) {
                val c = sample.getPixel(x, y)
                if (Color.alpha(c) < 128) continue
                val key = (Color.red(c) shr 4 shl 8) or (Color.green(c) shr 4 shl 4) or (Color.blue(c) shr 4)
                counts[key] = (counts[key] ?: 0) + 1
                val sum = sums.getOrPut(key) { IntArray(3) }
                sum[0] += Color.red(c); sum[1] += Color.green(c); sum[2] += Color.blue(c)
            }
        }
        val key = counts.maxByOrNull { it.value }?.key
            ?: return ContextCompat.getColor(context, R.color.common_accent_color)
        val n = counts.getValue(key)
        val sum = sums.getValue(key)
        return Color.rgb(sum[0] / n, sum[1] / n, sum[2] / n)
    }

    /** [color] with the default card alpha. */
    fun withDefaultAlpha(color: Int): Int =
        Color.argb(DEFAULT_ALPHA, Color.red(color), Color.green(color), Color.blue(color))
}
