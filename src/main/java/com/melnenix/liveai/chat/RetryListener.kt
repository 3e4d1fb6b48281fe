/*
 * On retry from a status layout, shows loading and then re-requests the AI info for the fixed id.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.widget.StatusLayout

class RetryListener(
    private val activity: ChatActivity,
    private val id: String?
) : StatusLayout.OnRetryListener {

    override fun onRetry(layout: StatusLayout) {
        activity.showLoading()
        activity.getInfo(id)
    }
}
