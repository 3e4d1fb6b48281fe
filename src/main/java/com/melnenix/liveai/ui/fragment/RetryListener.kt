package com.melnenix.liveai.ui.fragment

import com.melnenix.liveai.widget.StatusLayout

/**
 * Retries the failed list request of the home feed or of the "mine" list (this class also holds
 * what RetryListener.2.kt gave).
 */
class RetryListener private constructor(
    private val fragment: HomeFragment?,
    private val mineListFragment: MineListFragment?
) : StatusLayout.OnRetryListener {

    constructor(fragment: HomeFragment) : this(fragment, null)

    constructor(fragment: MineListFragment) : this(null, fragment)

    override fun onRetry(layout: StatusLayout) {
        if (fragment != null) {
            // The current pageNum is requested again, so the page that failed is the one retried.
            fragment.showLoading()
            fragment.getList()
        } else if (mineListFragment != null) {
            // Shows loading immediately, then refetches the current page.
            mineListFragment.showLoading()
            mineListFragment.getList()
        }
    }
}
