/*
 * Counts messages in persistent storage and opens the rate dialog once the count reaches 50. After
 * that it records that the dialog was shown, so later calls return early and stop counting.
 */
package app.ui.helper

import android.content.Context
import com.melnenix.liveai.util.RateDialogHelper
import com.melnenix.liveai.util.SPUtils

class ReviewPromptHelper(val context: Context) {

    private val messageThreshold = 50

    private fun hasShowedReviewDialog(): Boolean {
        return SPUtils.getInstance(context).get("sp_has_showed_review_dialog", false)
    }

    fun countMessage() {
        if (AppState.isReviewPromptDisabled()) {
            return
        }
        //展示过弹窗不需要再统计
        if (hasShowedReviewDialog()) {
            return
        }
        //获取当前消息数量，自增加1
        val count = SPUtils.getInstance(context).get("sp_message_count", 0)
        // When the stored count is 49, countNext is 50, so the dialog is shown on this call.
        val countNext = count + 1
        SPUtils.getInstance(context).put("sp_message_count", countNext)
        if (countNext < messageThreshold) {
            return
        }
        //展示弹窗
        showReviewDialog()
        //状态改为已展示
        SPUtils.getInstance(context).put("sp_has_showed_review_dialog", true)
    }

    private fun showReviewDialog() {
        RateDialogHelper.instance.showRateDialog(context)
    }
}
