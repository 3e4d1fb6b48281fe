/*
 * Registers a global layout listener on the activity's content view. On each layout pass it
 * measures the gap between the root view's height and the bottom of the visible window frame, and
 * crossing a quarter of the root height flips the open state and calls the single listener. When a
 * LifecycleOwner activity reaches ON_DESTROY, the watcher unregisters itself and drops the
 * listener.
 */
package app.ui.helper

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Watches an activity's window for the soft keyboard opening and closing. The keyboard counts as
 * open while it hides more than a quarter of the root view.
 */
class KeyboardWatcher private constructor(activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardListener {
        fun onSoftKeyboardOpened(keyboardHeight: Int)
        fun onSoftKeyboardClosed()
    }

    interface SoftKeyboardStateListener : KeyboardListener

    private val contentView: View = activity.findViewById<View>(android.R.id.content)!!
    private var listener: KeyboardListener? = null
    /**
     * Keeps the callbacks to one per change of state.
     */
    private var isOpened = false

    init {
        contentView.viewTreeObserver.addOnGlobalLayoutListener(this)
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener = null
            }
        })
    }

    /**
     * Replaces the single listener; addListener does the same.
     */
    fun setListener(listener: KeyboardListener?) {
        this.listener = listener
    }

    fun addListener(listener: KeyboardListener?) = setListener(listener)

    override fun onGlobalLayout() {
        val visible = Rect()
        contentView.getWindowVisibleDisplayFrame(visible)
        val rootHeight = contentView.rootView.height
        val keyboardHeight = rootHeight - visible.bottom
        // With a 2000 px root and the visible bottom at 1200, the gap is 800, above 500, so the
        // keyboard counts as open; it counts as closed again once the gap is 500 or less.
        if (!isOpened && keyboardHeight > rootHeight / 4) {
            isOpened = true
            listener?.onSoftKeyboardOpened(keyboardHeight)
        } else if (isOpened && keyboardHeight <= rootHeight / 4) {
            isOpened = false
            listener?.onSoftKeyboardClosed()
        }
    }

    companion object {
        /**
         * Each call makes a new watcher with its own layout registration.
         */
        fun with(activity: Activity): KeyboardWatcher = KeyboardWatcher(activity)

        fun of(activity: Activity): KeyboardWatcher = with(activity)

        fun bind(activity: Activity): KeyboardWatcher = with(activity)
    }
}
