package statusbar

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Keeps a title view clear of the status bar of an edge-to-edge activity.
 */
object StatusBarHelper {

    /** Pads [view] below the status bar (applied once per view). */
    fun applyPadding(activity: Activity, view: View?) {
        view?.let { ImmersionBar.setTitleBar(activity, it) }
    }
}
