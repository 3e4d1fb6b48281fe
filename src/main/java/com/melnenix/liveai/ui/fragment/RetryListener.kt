package com.melnenix.liveai.ui.fragment

import com.melnenix.liveai.widget.StatusLayout

class RetryListener(
    private val fragment: HomeFragment
) : StatusLayout.OnRetryListener {

    override fun onRetry(layout: StatusLayout) {
        // The current pageNum is requested again, so the page that failed is the one retried.
        fragment.showLoading()
        fragment.getList()
    }
}
