/*
 * Builds a bubble background for a popup's content. Builder collects the arrow's side, position,
 * size and colour, and applyTo installs a BubbleDrawable and pads the view. The drawable paints a
 * rounded box, shrunk by the arrow's height on the arrow's side, and a triangle that fills that
 * strip. Both use one paint, so setAlpha and setColorFilter change the box and the arrow together.
 */
package helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View

/**
 * Gives a popup's content view a bubble background: a rounded box in one colour with an arrow on
 * its top or bottom edge, placed at the start, centre or end of that edge.
 */
object ArrowPopupHelper {

    class Builder(private val context: Context) {
        private var orientation = Gravity.TOP
        private var gravity = Gravity.CENTER
        private var arrowWidth = 0
        private var arrowHeight = 0
        private var color = 0

        fun setArrowOrientation(orientation: Int) = apply { this.orientation = orientation }
        fun setArrowGravity(gravity: Int) = apply { this.gravity = gravity }
        fun setArrowWidth(width: Int) = apply { arrowWidth = width }
        fun setArrowHeight(height: Int) = apply { arrowHeight = height }
        fun setBackgroundColor(color: Int) = apply { this.color = color }

        /** Sets the bubble as the view's background and keeps the content clear of the arrow. */
        fun applyTo(view: View) {
            // The corner radius is 8 dp in pixels, e.g. 16 px at density 2. It also moves the
            // arrow inward at start and end gravity.
            val radius = 8 * context.resources.displayMetrics.density
            view.background = BubbleDrawable(orientation, gravity, arrowWidth, arrowHeight, color, radius)
            // Top and bottom padding become the arrow height on the arrow's side and zero on the
            // other side, replacing the view's vertical padding. Left and right padding are kept.
            val top = if (orientation == Gravity.TOP) arrowHeight else 0
            val bottom = if (orientation == Gravity.BOTTOM) arrowHeight else 0
            view.setPadding(view.paddingLeft, top, view.paddingRight, bottom)
        }
    }

    private class BubbleDrawable(
        private val orientation: Int,
        private val gravity: Int,
        private val arrowWidth: Int,
        private val arrowHeight: Int,
        color: Int,
        private val radius: Float
    ) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }

        override fun draw(canvas: Canvas) {
            val b = bounds
            // The box starts below, or ends above, the strip the arrow occupies.
            val top = b.top + if (orientation == Gravity.TOP) arrowHeight else 0
            val bottom = b.bottom - if (orientation == Gravity.BOTTOM) arrowHeight else 0
            canvas.drawRoundRect(RectF(b.left.toFloat(), top.toFloat(), b.right.toFloat(), bottom.toFloat()), radius, radius, paint)
            // This is the arrow's centre x. At START it sits radius plus arrowWidth from the left
            // edge, so its base clears the rounded corner: radius 16 and width 20 give a centre at
            // left+36 and a base from 26 to 46. END mirrors this, and any other gravity centres
            // the arrow.
            val center = when (gravity) {
                Gravity.START, Gravity.LEFT -> b.left + radius + arrowWidth
                Gravity.END, Gravity.RIGHT -> b.right - radius - arrowWidth
                else -> b.exactCenterX()
            }
            // The triangle's base lies on the box edge and its tip reaches the drawable's outer
            // edge, so it fills exactly the arrowHeight strip.
            val path = Path()
            if (orientation == Gravity.TOP) {
                path.moveTo(center - arrowWidth / 2f, top.toFloat())
                path.lineTo(center, b.top.toFloat())
                path.lineTo(center + arrowWidth / 2f, top.toFloat())
            } else {
                path.moveTo(center - arrowWidth / 2f, bottom.toFloat())
                path.lineTo(center, b.bottom.toFloat())
                path.lineTo(center + arrowWidth / 2f, bottom.toFloat())
            }
            path.close()
            canvas.drawPath(path, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
