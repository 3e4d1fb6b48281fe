/*
 * Builds the toast view as one centered TextView with white 14 sp text, dp-based padding and a
 * GradientDrawable background with rounded corners.
 */
package app.ui.helper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.hjq.toast.config.IToastStyle

/**
 * The app's toast: white text on a rounded translucent black card.
 */
class ToastStyle : IToastStyle<View> {

    override fun createView(context: Context): View {
        val dp = context.resources.displayMetrics.density
        return TextView(context).apply {
            id = android.R.id.message
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // At density 2.0 the padding is 48 px left and right and 24 px top and bottom.
            setPadding((24 * dp).toInt(), (12 * dp).toInt(), (24 * dp).toInt(), (12 * dp).toInt())
            background = GradientDrawable().apply {
                // In this ARGB value the alpha is 0xB3, 179 of 255, so the black is about 70%
                // opaque.
                setColor(0xB3000000.toInt())
                cornerRadius = 8 * dp
            }
        }
    }
}
