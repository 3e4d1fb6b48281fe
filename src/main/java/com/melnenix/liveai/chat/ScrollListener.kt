/*
 * Tracks whether the chat list is scrolled to its end and switches the refresh layout's load-more
 * on or off to match. The isBottom flag is shared by reference, so other holders of the same Ref
 * see every write. Reaching the end sets the flag at once, but load-more is enabled only 200 ms
 * later and only if the flag is still true. A scroll away in between therefore keeps it off.
 * Leaving the end disables load-more immediately.
 */
package com.melnenix.liveai.chat

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.util.RecyclerViewScroller
import com.melnenix.liveai.widget.TouchableRecyclerView
import kotlin.jvm.internal.Ref
import listevent.ListScrollEvents

class ScrollListener(
    private val isBottom: Ref.BooleanRef,
    private val touchable: TouchableRecyclerView,
    private val fragment: ChatFragment
) : RecyclerView.OnScrollListener() {

    companion object {
        private fun refreshIfAtBottom(
            isBottom: Ref.BooleanRef,
            fragment: ChatFragment
        ) {
            if (isBottom.element) {
                fragment.refreshLayout?.setEnableLoadMore(true)
            }
        }

        private fun refreshIfAtBottomDelayed(
            isBottom: Ref.BooleanRef,
            fragment: ChatFragment
        ) {
            if (isBottom.element) {
                fragment.refreshLayout?.setEnableLoadMore(true)
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Every scroll state change is forwarded, whatever newState is.
        ListScrollEvents.onScrollStateChanged()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Requires a LinearLayoutManager; any other layout manager makes this cast throw.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // With 20 items, a fully visible last item gives position 19, which equals itemCount - 1.
        // An empty list gives -1, and because itemCount - 1 is also -1, it matches this first
        // branch.
        when (layoutManager.findLastCompletelyVisibleItemPosition()) {
            layoutManager.itemCount - 1 -> {
                isBottom.element = true
                touchable.postDelayed(
                    {
                        refreshIfAtBottom(isBottom, fragment)
                    },
                    200
                )
            }

            // No item is completely visible; the list may still be scrolled to its end
            -1 -> {
                if (RecyclerViewScroller.isAtBottom(touchable)) {
                    isBottom.element = true
                    touchable.postDelayed(
                        {
                            refreshIfAtBottomDelayed(isBottom, fragment)
                        },
                        200
                    )
                } else {
                    isBottom.element = false
                    fragment.refreshLayout?.setEnableLoadMore(false)
                }
            }

            else -> {
                isBottom.element = false
                fragment.refreshLayout?.setEnableLoadMore(false)
            }
        }
    }
}
