package com.melnenix.liveai.chat

import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient

/**
 * Exposes disconnect as a no-argument callback.
 */
class SseDisconnectAction(private val sseClient: EnhancedLifecycleAwareSSEClient) : () -> Unit {
    override fun invoke() {
        sseClient.disconnect()
    }
}
