/*
 * Hands each chat state from the view model to a StateCollector for this fragment.
 */
package com.melnenix.liveai.chat

internal suspend fun ChatFragment.observeState() {
  viewModel.state.collect(StateCollector(this))
}
