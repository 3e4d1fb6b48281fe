/*
 * On a failed message load, clears isLoadingMore and puts the error message, which may be null, in
 * state.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.update

/**
 * 文件作用：处理 loadMessages 错误的处理器。
 *
 * 负责在加载消息失败时重置加载状态并更新错误信息。
 */
class LoadMessagesErrorHandler(private val viewModel: ChatViewModel) {
    suspend fun handle(error: Throwable) {
        viewModel.mutableState.update { it.copy(
            isLoadingMore = false,
            error = error.message
        ) }
    }
}
