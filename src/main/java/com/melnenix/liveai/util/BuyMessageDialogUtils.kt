/*
 * Sells paid features for candy (the app's currency), for the type codes 6 to 10 listed in the
 * KDoc below. showBuyMessageDialog fetches the price entry for a type, stores the returned balance
 * in ConfigStore.candyCount and passes price and count to showConfirmDialog. On confirm, that
 * cached balance is compared with the price: a shortfall opens showRechargeHint, otherwise buy
 * posts the purchase request for the type. Results reach the caller through BuyResultListener, and
 * request failures are shown as toasts.
 */
package com.melnenix.liveai.util

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.LifecycleOwner
import base.BaseDialog
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.http.api.BuyMemorySlotApi
import com.melnenix.liveai.http.api.BuyPermanentMemoryApi
import com.melnenix.liveai.http.api.OpenAutoVoiceApi
import com.melnenix.liveai.http.api.UserRechargeBuyImgSendNumberApi
import com.melnenix.liveai.http.api.UserRechargeCategoryApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.MemberActivity
import com.melnenix.liveai.ui.dialog.MessageDialog
import androidx.core.content.ContextCompat
import app.ui.helper.ConfigStore
import extensions.StringUtils

/**
 * Stateless apart from ConfigStore.candyCount, which showBuyMessageDialog writes and
 * showConfirmDialog reads, so fetching the price entry before confirming keeps the balance check
 * current.
 */
object BuyMessageDialogUtils {

    /**
     * @param type
     * 10 赚久记忆槽位
     * 9 购买永久记忆
     * 8 购买图片发送次数
     * 7 购买自动语音播放
     * 6 购买消息发送
     */
    fun showBuyMessageDialog(
        context: Context, lifecycleOwner: LifecycleOwner?,
        listener: BuyResultListener?, type: kotlin.String? = "6", aiId: kotlin.String? = ""
    ) {
        // The type code is sent with the category request, so the server returns the price entry
        // for that feature only.
        EasyHttp.post(lifecycleOwner)
            .api(UserRechargeCategoryApi().apply { setType(type) })
            .request(object :
                OnHttpListener<HttpData<MutableList<UserRechargeCategoryApi.Bean>?>> {
                override fun onHttpSuccess(result: HttpData<MutableList<UserRechargeCategoryApi.Bean>?>) {
                    // A non-success result, a null list or an empty list ends the flow silently,
                    // with no dialog and no toast.
                    if (result.isSuccess) {
                        result.data?.apply {
                            if (!isNullOrEmpty()) {
                                // Only the first entry is used; any further entries are ignored.
                                val bean = get(0)
                                // Builds the price label from price and duration, with a unit
                                // suffix chosen by type; an unlisted type yields an empty label.
                                val desc = bean.run {
                                    when (type) {
                                        "6" -> {
                                            "${this.price}糖果/${this.duration}条"
                                        }

                                        "7" -> {
                                            "${this.price}糖果/${this.duration}天"
                                        }

                                        "8" -> {
                                            "${this.price}糖果/${this.duration}条"
                                        }

                                        "9" -> {
                                            "${this.price}糖果"
                                        }

                                        "10" -> {
                                            "${this.price}糖果/上限${this.duration}条"
                                        }

                                        else -> {
                                            ""
                                        }
                                    }
                                }
                                // Same element as bean; its count becomes the surplusText that buy
                                // passes to setCount on the purchase API.
                                val czText = "${this@apply[0].count}"
                                // Parsing price and balance happens here, so a parse failure is
                                // reported to Bugly and no dialog is shown.
                                try {
                                    val candy = StringUtils.parseInt(bean.price);
                                    // Caches the server's balance so the later onConfirm check
                                    // compares against fresh data.
                                    ConfigStore.candyCount =
                                        StringUtils.parseInt(
                                            bean.balance
                                        )
                                    showConfirmDialog(
                                        context,
                                        desc,
                                        lifecycleOwner,
                                        candy,
                                        czText,
                                        listener,
                                        type,
                                        aiId
                                    )
                                } catch (e: Exception) {
                                    CrashReport.postCatchedException(e)
                                }
                            }
                        }
                    }
                }

                // Network or server failures only show a waiting-style toast, and the listener is
                // not called.
                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toastWait(throwable.message)
                }

            })
    }

    /**
     * Can be called directly, but then the candy check uses whatever ConfigStore.candyCount
     * already holds.
     */
    fun showConfirmDialog(
        context: Context, desc: kotlin.String?,
        lifecycleOwner: LifecycleOwner?, candy: Int, surplusText: kotlin.String?,
        buyResultListener: BuyResultListener?, messageType: kotlin.String? = "6", aiId: kotlin.String? = ""
    ) {
        // Picks a lead-in sentence by type; null or unlisted types fall back to the same text as
        // type 6.
        val before = when (messageType) {
            "6" -> {
                "您的恋爱模式聊天次数已用完，您还可以消耗糖果继续聊天"
            }
            "7" -> {
                "您可以消耗糖果开通自动播放功能，是否开通？"
            }
            "8" -> {
                "图片发送免费额度已用完，您还可以消耗糖果继续发送图片"
            }
            "10" -> {
                "记忆槽位已用完，您还可以消耗糖果继续新增记忆槽位"
            }
            "9" -> {
                "是否开通永久记忆？\n"
            }
            else -> {
                "您的恋爱模式聊天次数已用完，您还可以消耗糖果继续聊天"
            }
        }
        // For example, a 20-character lead-in and a 6-character desc give a 28-character text, so
        // the span below covers characters 20 to 28, the parenthesised price label.
        val text = "$before(${desc})";
        val builder = SpannableStringBuilder(text)
        // A failure while colouring is reported, and the dialog still shows the uncoloured text.
        try {
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.cr_f9bb35)),
                before.length,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        MessageDialog.MessageDialogBuilder(context).setTitle("确认购买")
            .setMessage(builder)
            .setCancelText(context.getString(R.string.common_cancel))
            .setConfirmText("购买").setListener(object :
                MessageDialog.MessageDialogListener {
                // Only confirming is handled; cancelling simply closes the dialog with no
                // callback.
                override fun onConfirm(dialog: BaseDialog?) {
                    // Buying is blocked locally when the cached balance is below the parsed price;
                    // equal amounts are allowed.
                    if (ConfigStore.candyCount < candy) {
                        showRechargeHint(context)
                    } else {
                        buy(
                            lifecycleOwner,
                            surplusText,
                            buyResultListener,
                            messageType,
                            aiId
                        )
                    }
                }
            })
            .show()
    }

    /**
     * @param messageType
     * 10 赚久记忆槽位
     * 9 购买永久记忆
     * 8 购买图片发送次数
     * 7 购买自动语音播放
     * 6 购买消息发送
     */
    private fun buy(
        lifecycleOwner: LifecycleOwner?,
        surplusText: String?,
        listener: BuyResultListener?,
        messageType: String? = "6",
        aiId: String? = ""
    ) {
        // The request is created once, and the branch below only attaches the API matching the
        // type.
        val request = EasyHttp.post(lifecycleOwner)
        when (messageType) {
            "7" -> {
                request.api(OpenAutoVoiceApi().apply { setCount(surplusText) })
            }

            "8" -> {
                request.api(UserRechargeBuyImgSendNumberApi().apply { setCount(surplusText) })
            }

            "9" -> {
                // Permanent memory and memory slots are tied to a specific AI, so aiId is sent as
                // well as the count.
                request.api(BuyPermanentMemoryApi().apply {
                    setCount(surplusText)
                    setAiId(aiId)
                })
            }

            "10" -> {
                request.api(BuyMemorySlotApi().apply {
                    setCount(surplusText)
                    setAiId(aiId)
                })
            }
            else -> {}
        }
        // Type 10 needs a typed listener because its response carries the id of the new slot;
        // every other type ignores the response body.
        request.request((if (messageType == "10") object :
            OnHttpListener<HttpData<BuyMemorySlotApi.Bean>> {
            override fun onHttpSuccess(result: HttpData<BuyMemorySlotApi.Bean>) {
                // A non-success result shows no toast and calls no callback, so the caller cannot
                // tell it apart from no response.
                if (result.isSuccess) {
                    ToastUtils.toastSuccess("购买成功")
                    listener?.onSuccess()
                    // onResult runs after onSuccess and may receive null when the response has no
                    // data.
                    listener?.onResult(result.data?.id)
                }
            }

            override fun onHttpFail(throwable: Throwable) {
                ToastUtils.toastError(throwable.message)
            }

        } else {
            object : OnHttpListener<HttpData<Any>> {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    if (result.isSuccess) {
                        ToastUtils.toastSuccess("购买成功")
                        listener?.onSuccess()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toastError(throwable.message)
                }
            }
        }))
    }

    /**
     * Does nothing when the context is null; confirming opens MemberActivity, where candy can be
     * recharged.
     */
    fun showRechargeHint(mContext: Context?) {
        if (mContext != null) {
            MessageDialog.MessageDialogBuilder(mContext)
                .setTitle("糖果不足")
                .setMessage("是否前往充值界面充值糖果?")
                .setListener(object : MessageDialog.MessageDialogListener {
                    override fun onConfirm(dialog: BaseDialog?) {
                        MemberActivity.start(mContext)
                    }
                })
                .show()
        }
    }

    /**
     * Only onSuccess must be implemented; onResult has an empty default and is invoked only for
     * type 10 purchases.
     */
    interface BuyResultListener {
        fun onSuccess()

        fun onResult(id: String?) {}
    }
}
