/*
 * Runs once a submitted list has been applied. It scrolls to the end if the state asks for it, and
 * when the last message's hasMore is false it stops and disables pull-to-refresh.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.chat.ChatContract.ChatState

internal fun ChatFragment.scrollAfterStateApplied(state: ChatState) {
    if (state.isScrollToEndFlag) {
        scrollToEnd()
    }
    val lastMessage =
        adapter.currentList.lastOrNull()
    if (lastMessage != null && !lastMessage.hasMore) {
        refreshLayout?.finishRefresh()
        refreshLayout?.setEnableRefresh(false)
    }

}
