package com.melnenix.liveai.util

import androidx.recyclerview.widget.RecyclerView

object RecyclerViewScroller {

    /** True when the list cannot scroll further down. */
    fun isAtBottom(recyclerView: RecyclerView?): Boolean = recyclerView?.canScrollVertically(1) == false
}
