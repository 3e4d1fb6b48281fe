package com.melnenix.liveai.ui.fragment

import com.melnenix.liveai.widget.StatusLayout

class RetryListener(private val fragment: MineListFragment) : StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        // Shows loading immediately, then refetches the current page.
        fragment.showLoading()
        fragment.getList()
    }
}
