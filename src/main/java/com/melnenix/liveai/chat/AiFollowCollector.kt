/*
 * Applies the result of a follow toggle. Loading is cleared first; a success flips
 * aiInfoBean.is_follow based on the prior status, and a failure shows the error text.
 */
package com.melnenix.liveai.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class AiFollowCollector(
    private val viewModel: ChatViewModel,
    private val status: Int?
) : FlowCollector<Result<Any?>> {

    override suspend fun emit(value: Result<Any?>) {
        viewModel.setLoading(false)
        value.onSuccess {
            // The "关注成功" notice is sent only when status is not 1, which includes null; when
            // status was 1, the state updates without a notice.
            if (status != 1) {
                viewModel.effectChannel.send(
                    ChatContract.ChatEffect.ShowError(
                        "关注成功"
                    )
                )
            }
            // 切换关注状态：原为 1 则置 0，否则置 1
            viewModel.uiState.update {
                // If aiInfoBean is null, the safe-call copy leaves it null and no follow flag
                // changes.
                it.copy(
                    aiInfoBean = it.aiInfoBean?.copy(
                        is_follow = if (status == 1) 0 else 1
                    )
                )
            }
        }
        value.onFailure {
            viewModel.effectChannel.send(
                ChatContract.ChatEffect.ShowError(
                    it.message.toString()
                )
            )
        }
    }
}
