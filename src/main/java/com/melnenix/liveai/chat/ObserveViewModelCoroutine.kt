package com.melnenix.liveai.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts the two view-model collectors of [ChatFragment] side by side in the given scope. */
class ObserveViewModelCoroutine(private val fragment: ChatFragment) {

    suspend fun invoke(scope: CoroutineScope) {
        // Each collector gets its own launch so neither waits on the other; invoke returns
        // immediately.
        scope.launch { fragment.observeState() }
        scope.launch { fragment.observeEvents() }
    }
}
