/*
 * Gives the details screen's status layout a retry action: each retry shows the loading state and
 * reloads the role for the same id.
 */
package com.melnenix.liveai.ui.activity

import com.melnenix.liveai.widget.StatusLayout

internal class RetryActionListener(
    private val activity: RoleDetailsActivity,
    private val id: String?
) : StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        activity.showLoading()
        activity.getInfo(id)
    }
}
