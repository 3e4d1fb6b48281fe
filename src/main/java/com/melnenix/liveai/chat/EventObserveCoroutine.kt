/*
 * Hands each effect from the view model's event flow to an EventCollector for this fragment.
 */
package com.melnenix.liveai.chat

internal suspend fun ChatFragment.observeEvents() {
  viewModel.eventFlow.collect(EventCollector(this))
}
