/*
 * Applies each chat state emitted by the view model to the fragment's views. A changed message
 * list is submitted to the adapter on the main thread, and scrolling and refresh handling wait
 * until that list is applied. The other parts of the state update follow status, image upload
 * progress, inspiration suggestions and the rebuild dialog, each only while its view is in a
 * suitable visibility. Error codes are checked through the view model and lead to purchase or
 * recharge dialogs, with clearCode called before a dialog is shown.
 */
package com.melnenix.liveai.chat

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.melnenix.liveai.chat.ChatContract.ChatState
import com.melnenix.liveai.util.BuyMessageDialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sync.AiInfoSync

class StateCollector(
    private val fragment: ChatFragment
) : FlowCollector<ChatState> {
    override suspend fun emit(state: ChatState) {
        // Lists are compared with equals, so an emission whose list matches the adapter's contents
        // skips submission.
        if (state.messageList != fragment.adapter.currentList) {
            fragment.lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    val list = state.messageList.toList()
                    // The commit callback runs after the diff has been applied, so the scroll and
                    // hasMore check see the new items.
                    fragment.adapter.submitList(list) {
                        fragment.scrollAfterStateApplied(state)
                    }
                }
            }
        }
        state.aiInfoBean?.let { bean ->
            fragment.setFollowView(bean.isFollow)
            // Every state carrying an AI info bean marks AiInfoSync as no longer pending.
            AiInfoSync.setPending(false)
        }
        state.imageBean?.let { imageBean ->
            if (fragment.flInputImage == null || fragment.flInputImage?.visibility != View.GONE) {
                // Runs when the image preview view is missing or not GONE; the upload progress is
                // then shown as complete at 100.
                fragment.inputImageUrl = imageBean.showUrl
                fragment.toUploadImageProgress(100)
            }
        }
        state.aiReplyForecastBean?.let { forecastBean ->
            if (fragment.rvInspirationList != null && fragment.rvInspirationList?.visibility == View.VISIBLE) {
                // Suggestions are applied only while the inspiration list is visible, after which
                // the skeleton is hidden and the input blur is turned on.
                fragment.adapterChatInspiration.setData(
                    forecastBean.replyList?.toMutableList()
                )
                fragment.hideLoadingSkeletonScreenChatInspiration()
                fragment.setBlurViewInputView(true)
            }
        }
        state.aiReSayBean?.let { reSayBean ->
            if (!(fragment.chatRebuildDialog == null) && fragment.chatRebuildDialog?.isShowing() == true) {
                // The rebuild dialog's content is replaced only while the dialog is showing.
                fragment.chatRebuildDialog?.setContent(reSayBean.list)
            }
        }
        if (state.isLoadingFlag) {
        }
        if (!state.isLoadingMoreFlag) {
            // Any emission that is not loading more ends the refresh animation.
            fragment.refreshLayout?.finishRefresh()
        }
        state.errorText?.let {
            // The toast repeats for each emitted state that still carries errorText.
            fragment.toast(it)
        }
        if (state.codeText != null) {
            val code = state.codeText!!
            // Login-required and timeout codes both open the buy-message dialog, differing in the
            // type string, callback and conversation id. When the fragment has no context, the
            // code is left uncleared.
            if (fragment.viewModel.isLoginRequiredCode(code)) {
                val context: Context? = fragment.context
                if (context != null) {
                    fragment.viewModel.clearCode()
                    BuyMessageDialogUtils.showBuyMessageDialog(context, fragment, null, "8")
                }
            } else if (fragment.viewModel.isRetryErrorCode(code)) {
                fragment.viewModel.clearCode()
                BuyMessageDialogUtils.showRechargeHint(fragment.context)
            } else if (fragment.viewModel.isQuotaExceededCode(code)) {
                // Quota-exceeded codes are only cleared, with no UI shown.
                fragment.viewModel.clearCode()
            } else if (fragment.viewModel.isTimeoutCode(code)) {
                val context: Context? = fragment.context
                if (context != null) {
                    fragment.viewModel.clearCode()
                    // BuyMessageCallback writes the dialog's result into the state's
                    // memoryTotalSlot.
                    BuyMessageDialogUtils.showBuyMessageDialog(
                        context,
                        fragment, BuyMessageCallback(fragment), "10", fragment.conversationId
                    )
                }
            }
        }
    }
}
