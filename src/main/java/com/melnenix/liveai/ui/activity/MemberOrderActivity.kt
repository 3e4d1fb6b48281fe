/*
 * Shows a confirmation page for one membership package passed in through the launch intent, then
 * starts payment for it. initData reads the package, fills the price line and the benefit list,
 * and restores the agreement checkbox from saved state. initView attaches the adapter and click
 * listeners. Pressing confirm requires the recharge agreement to be accepted, either through the
 * checkbox or through the agreement dialog, before PayDialog opens. Payment success or cancel sets
 * MemberActivity.isChange, and a cancel may also offer a one-time rating prompt and then closes
 * the page.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.BrowserActivity
import com.melnenix.liveai.http.api.UserRechargeCategoryInfoApi
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.adapter.MemberAdapter
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.ui.dialog.PayDialog
import com.melnenix.liveai.util.RateDialogHelper
import com.melnenix.liveai.util.SPUtils
import com.melnenix.liveai.util.ViewUtils
import base.BaseDialog as DialogView
import androidx.core.content.ContextCompat
import app.ui.helper.AppConfig

class MemberOrderActivity : AppActivity() {

    /**
     * Lazy lookups resolve on first access, so they must not be read before the layout from
     * getLayoutId is set.
     */
    private val rvMemberList: RecyclerView? by lazy { findViewById(R.id.rvMemberList) }
    private val tvContent: TextView? by lazy { findViewById(R.id.tvContent) }
    private val checkBox: AppCompatCheckBox? by lazy { findViewById(R.id.cbCheckbox) }
    private var adapterMember: MemberAdapter? = null
    /**
     * Null until initData reads the extra, and it stays null if the extra is missing; every use
     * below goes through ?. or a default.
     */
    private var mBean: UserRechargeCategoryInfoApi.MemberPackage? = null

    companion object {
        private const val INTENT_KEY_IN_BEAN = "bean"

        /**
         * The package is stored under INTENT_KEY_IN_BEAN and read back as a Parcelable in
         * initData.
         */
        fun launch(context: Context, mp: UserRechargeCategoryInfoApi.MemberPackage?) {
            val intent = Intent(context, MemberOrderActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_BEAN, mp)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private fun getMemberList() {
        val list = arrayListOf<MemberAdapter.MemberItem>()
        // Only the first of the six rows carries package data (extra); the other rows are fixed
        // text.
        list.add(MemberAdapter.MemberItem("立即获得", mBean?.extra))
        list.add(MemberAdapter.MemberItem("最多创建1000个角色"))
        list.add(MemberAdapter.MemberItem("高级模型免费畅聊"))
        list.add(MemberAdapter.MemberItem("顶级模型专享资格"))
        list.add(MemberAdapter.MemberItem("支持语音播放"))
        list.add(MemberAdapter.MemberItem("高峰期回复不限速"))
        adapterMember?.setData(list)
    }

    private fun showAgreementDialog() {
        val agreementText = "已阅读并同意《用户充值协议》"
        val spannable = SpannableString(agreementText)

        // The index is taken from the same literal, so start is 6 and end is 14, which covers the
        // bracketed title up to the string's end.
        val start = agreementText.indexOf("《用户充值协议》")
        val end = start + "《用户充值协议》".length
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.cr_a05cff)),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    BrowserActivity.start(
                        this@MemberOrderActivity,
                        AppConfig.getRechargeAgreementUrl(),
                        "用户充值协议"
                    )
                }

                // Removes the default link underline and sets the colour again so the clickable
                // part matches the ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.color = ContextCompat.getColor(context, R.color.cr_a05cff)
                }
            },
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        MessageDialog.MessageDialogBuilder(this@MemberOrderActivity)
            .setTitle("请阅读并同意相关协议")
            .setLinkMessage(spannable)
            .applyDefaults()
            .setConfirmText("确认开通")
            .setListener(object : MessageDialog.MessageDialogListener {
                // Confirming saves the acceptance and ticks the box, but does not start payment;
                // the user must press confirm again.
                override fun onConfirm(dialog: DialogView?) {
                    SaveDataHelper.setReadRechargeAgreement(true)
                    checkBox?.isChecked = SaveDataHelper.isReadRechargeAgreement()
                }
            })
            .show()

    }


    private fun toBuy() {
        // The dialog appears only when the checkbox exists and is unchecked. With a null checkbox
        // the code falls through to payment.
        if (checkBox?.isChecked?.not() == true) {
            showAgreementDialog()
            return
        }
        // Here the box is either checked, which saves true, or null, which saves false.
        SaveDataHelper.setReadRechargeAgreement(checkBox?.isChecked ?: false)

        PayDialog.Builder(this)
            .setPriceText(mBean?.pay_price)
            .setOrderId(mBean?.id ?: "")
            .setRechargeType(1)
            .setListener(object : PayDialog.PayDialogListener {
                override fun onPaySuccess(dialog: DialogView?) {
                    MemberActivity.isChange = true
                }

                override fun onPayCancel(dialog: DialogView?) {
                    MemberActivity.isChange = true
                    // The saved flag limits the rating prompt to one showing ever. The flag is
                    // written right after showing the prompt, and finish only runs from the
                    // prompt's callback.
                    if (SPUtils.getInstance(this@MemberOrderActivity)
                            .get("sp_has_showed_review_dialog_member_order", false).not()
                    ) {
                        RateDialogHelper.showRateDialogWithCallback(
                            this@MemberOrderActivity
                        ) {
                            finish()
                        }
                        SPUtils.getInstance(this@MemberOrderActivity)
                            .put("sp_has_showed_review_dialog_member_order", true)
                    } else {
                        finish()
                    }
                }
            })
            .show()
    }

    override fun getLayoutId(): Int {
        return R.layout.member_order_activity
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        checkBox?.isChecked = SaveDataHelper.isReadRechargeAgreement()
        mBean = getParcelable(INTENT_KEY_IN_BEAN)
        // A title containing 半年 gets a 6* prefix on the monthly price; for example, show_pay_price
        // 30 yields "…购买6*¥30/月".
        val isHalfYear = mBean?.title?.contains("半年") == true
        val price = mBean?.show_pay_price

        if (isHalfYear) {
            tvContent?.text = "奶糖" + mBean?.title + "购买6*¥" + price + "/月"
        } else {
            tvContent?.text = "奶糖" + mBean?.title + "购买¥" + price + "/月"
        }
        getMemberList()
    }

    override fun initView() {
        checkBox?.let {
            // 40 is the extra touch margin handed to ViewUtils.expandClickArea for the small
            // checkbox.
            ViewUtils.expandClickArea(it, this, 40)
        }
        // Both ids are routed to onClick below.
        setOnClickListener(
            R.id.tvBtnConfirm,
            R.id.tvRechargeAgreement,
        )

        getStatusBarConfig()
            .statusBarColor(R.color.cr_130730)
            .init()

        adapterMember = MemberAdapter(this)
        rvMemberList?.let {
            it.adapter = adapterMember
            // Nested scrolling is turned off so the list scrolls together with its parent.
            it.isNestedScrollingEnabled = false
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtnConfirm -> {
                toBuy()
            }

            // Opens the agreement page without changing the saved acceptance or the checkbox.
            R.id.tvRechargeAgreement -> {
                BrowserActivity.start(this, AppConfig.getRechargeAgreementUrl(), "用户充值协议")

            }

            else -> {}
        }
    }
}
