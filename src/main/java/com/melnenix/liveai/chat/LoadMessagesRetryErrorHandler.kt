/*
 * Makes the same update as LoadMessagesErrorHandler: clears isLoadingMore and stores the error's
 * message, which may be null.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.update

/**
 * 文件作用：处理 loadMessages 中第二个消息流错误的处理器。
 *
 * 负责在该消息流加载失败时重置加载状态并更新错误信息。
 */
class LoadMessagesRetryErrorHandler(private val viewModel: ChatViewModel) {
    suspend fun handle(error: Throwable) {
        viewModel.mutableState.update { it.copy(
            isLoadingMore = false,
            error = error.message
        ) }
    }
}
