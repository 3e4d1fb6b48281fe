package widgethelper

import androidx.recyclerview.widget.RecyclerView

/** Keeps a chat list's newest item in view when the space above the keyboard changes. */
object RecyclerViewHelper {

    /**
     * After [delayMs], scrolls [recyclerView] to its last item, smoothly when [durationMs] is above
     * zero (the list's own scroller sets the speed) and at once otherwise.
     */
    fun adjustOffset(recyclerView: RecyclerView?, delayMs: Float = 0f, durationMs: Float = 0f) {
        val list = recyclerView ?: return
        list.postDelayed({
            val last = (list.adapter?.itemCount ?: 0) - 1
            if (last < 0) return@postDelayed
            if (durationMs > 0f) list.smoothScrollToPosition(last) else list.scrollToPosition(last)
        }, delayMs.toLong())
    }
}
