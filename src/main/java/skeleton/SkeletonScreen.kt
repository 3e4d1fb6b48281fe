/*
 * Shows placeholder rows in a RecyclerView while its data loads. Builder collects the settings;
 * show swaps in a PlaceholderAdapter with count rows of one layout and returns a SkeletonScreen
 * holding the adapter given to adapter(), which hide puts back. Rows pulse only when shimmer is on
 * and frozen is off, and with the builder's defaults frozen is true, so they stay still.
 */
package skeleton

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Placeholder rows shown in a RecyclerView while its data loads: [Builder.show] puts [count]
 * rows of the placeholder layout in place of the list's adapter, pulsing unless frozen, and
 * [hide] gives the list its adapter back.
 */
class SkeletonScreen private constructor(
    private val recyclerView: RecyclerView,
    private val actualAdapter: RecyclerView.Adapter<*>?
) {

    fun hide() {
        // Only the placeholder is undone: if the list's adapter was already replaced, hide leaves
        // it as it is. The adapter restored is the one given to the builder, or null if adapter()
        // was never called.
        if (recyclerView.adapter !is PlaceholderAdapter) return
        recyclerView.adapter = actualAdapter
    }

    class Builder(private val recyclerView: RecyclerView) {
        private var adapter: RecyclerView.Adapter<*>? = null
        private var shimmer = true
        private var frozen = true
        private var duration = 1000
        private var count = 10
        @LayoutRes
        private var layoutRes = 0

        fun adapter(adapter: RecyclerView.Adapter<*>?) = apply { this.adapter = adapter }

        fun shimmer(shimmer: Boolean) = apply { this.shimmer = shimmer }

        /** Angle of the shimmer sweep; the placeholder pulses as a whole, so it has no effect. */
        fun angle(angle: Int) = this

        fun frozen(frozen: Boolean) = apply { this.frozen = frozen }

        fun duration(duration: Int) = apply { this.duration = duration }

        fun count(count: Int) = apply { this.count = count }

        fun load(@LayoutRes layoutRes: Int) = apply { this.layoutRes = layoutRes }

        fun show(): SkeletonScreen {
            val screen = SkeletonScreen(recyclerView, adapter)
            recyclerView.adapter = PlaceholderAdapter(layoutRes, count, shimmer && !frozen, duration.toLong())
            return screen
        }
    }

    private class PlaceholderAdapter(
        @LayoutRes private val layoutRes: Int,
        private val count: Int,
        private val animate: Boolean,
        private val duration: Long
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
            if (animate) {
                // Each row fades from full to 40% alpha and back, and each leg takes half of
                // duration, so the default 1000 ms gives one full pulse per second. The animator
                // starts when the row is attached and is cancelled on detach, so rows off screen
                // stop animating.
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.4f).apply {
                    setDuration(this@PlaceholderAdapter.duration / 2)
                    repeatMode = ValueAnimator.REVERSE
                    repeatCount = ValueAnimator.INFINITE
                    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) = start()
                        override fun onViewDetachedFromWindow(v: View) = cancel()
                    })
                }
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        /**
         * Rows show the layout just as inflated, with no data to bind.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun getItemCount(): Int = count
    }
}
