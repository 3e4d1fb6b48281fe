package com.melnenix.liveai.util

import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

object ViewUtils {

    /**
     * Widens the touch area of [view] by [extraDp] on every side without changing its layout,
     * through a TouchDelegate on its parent once the parent is laid out.
     */
    fun expandClickArea(view: View, context: Context, extraDp: Int) {
        val parent = view.parent as? View ?: return
        val extraPx = (extraDp * context.resources.displayMetrics.density).toInt()
        parent.post {
            val bounds = Rect()
            view.getHitRect(bounds)
            bounds.inset(-extraPx, -extraPx)
            parent.touchDelegate = TouchDelegate(bounds, view)
        }
    }

    fun setCheckBoxSize(view: View, context: Context, extraDp: Int) = expandClickArea(view, context, extraDp)

    fun bindCheckBox(view: View, context: Context, extraDp: Int) = expandClickArea(view, context, extraDp)

    /** Pads [view] below the status bar of the fragment's window (applied once per view). */
    fun setStatusBarPadding(fragment: Fragment, view: View?) {
        view?.let { ImmersionBar.setTitleBar(fragment, it) }
    }
}
