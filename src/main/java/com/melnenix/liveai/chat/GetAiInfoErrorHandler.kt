package com.melnenix.liveai.chat

/**
 * 文件作用：处理 getAiInfo 错误的处理器。
 *
 * 负责在加载 AI 信息失败时向 effect 通道发送错误提示。
 */
class GetAiInfoErrorHandler(private val viewModel: ChatViewModel) {
    suspend fun handle(error: Throwable) {
        // A null message is shown as the text "null" through toString().
        viewModel.effectChannel.send(ChatContract.ChatEffect.ShowError(error.message.toString()))
    }
}
