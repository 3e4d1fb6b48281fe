/*
 * Shows the membership and candy recharge screen, filled from one UserRechargeCategoryInfoApi
 * request. The response sets the member status card and candy balances, and fills
 * memberPackageSet. The two tabs read the first two entries of memberPackageSet. Choosing a tab
 * updates the first benefit row, the price and the package used by the buy button. The recharge
 * button opens a PayDialog for the selected recharge package, but only after the agreement
 * checkbox is ticked. Data is reloaded after a successful payment, and on resume whenever the
 * shared isChange flag is true.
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
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.request.PostRequest
import com.hjq.shape.view.ShapeTextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.BrowserActivity
import com.melnenix.liveai.http.api.UserRechargeCategoryInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.adapter.MemberAdapter
import com.melnenix.liveai.ui.adapter.MemberRechargeAdapter
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.ui.dialog.PayDialog
import com.melnenix.liveai.util.ViewUtils
import androidx.core.content.ContextCompat
import app.ui.helper.AppConfig
import base.BaseDialog as DialogView

/**
 * 会员页面
 */
class MemberActivity : AppActivity() {

    /**
     * Last successful response body; it stays null until the first request succeeds, so the candy
     * description screen then gets null balances.
     */
    private var mBean: UserRechargeCategoryInfoApi.Bean? = null

    private val flMember: FrameLayout? by lazy { findViewById(R.id.flMember) }
    private val ivMember: ImageView? by lazy { findViewById<ImageView>(R.id.ivMember) }
    private val tvMember: TextView? by lazy { findViewById<TextView>(R.id.tvMember) }
    private val tvCredit2: TextView? by lazy { findViewById<TextView>(R.id.tvCredit2) }
    private val tvTempCredit2: TextView? by lazy { findViewById<TextView>(R.id.tvTempCredit2) }

    // 会员套餐tab
    private val stvBtnBuyTypeTab: ShapeTextView? by lazy { findViewById(R.id.stvBtnBuyTypeTab) }
    private val stvBtnBuyTypeTab2: ShapeTextView? by lazy { findViewById(R.id.stvBtnBuyTypeTab2) }
    private val rvMemberList: RecyclerView? by lazy { findViewById<RecyclerView?>(R.id.rvMemberList) }
    private var adapterMember: MemberAdapter? = null
    /**
     * Keyed by each package's position in the response's member_package list; entries are added or
     * overwritten on each reload.
     */
    private val memberPackageSet =
        HashMap<Int, UserRechargeCategoryInfoApi.MemberPackage?>()
    /**
     * Position of the chosen tab (0 or 1), used as the key into memberPackageSet for the buy
     * button and the price label.
     */
    private var indexMemberPackage: Int = 0

    // 糖果套餐列表
    private val rvRechargeList: RecyclerView? by lazy { findViewById<RecyclerView?>(R.id.rvRechargeList) }
    private var adapterMemberRecharge: MemberRechargeAdapter? = null

    private val tvShowPrice: TextView? by lazy { findViewById<TextView?>(R.id.tvShowPrice) }
    private val tvBtnRecharge: TextView? by lazy { findViewById<TextView?>(R.id.tvBtnRecharge) }

    private val checkBox: AppCompatCheckBox? by lazy { findViewById<AppCompatCheckBox?>(R.id.cbCheckbox) }

    // ------ override methods --------

    override fun getLayoutId(): Int {
        return R.layout.member_activity
    }

    override fun initView() {
        checkBox?.also {
            ViewUtils.expandClickArea(it, this, 40)
        }

        // Registers the ids that onClick below dispatches on.
        setOnClickListener(
            R.id.tvBtnCandyDes,
            R.id.llBtnTempCredit2,
            R.id.stvBtnBuyTypeTab,
            R.id.stvBtnBuyTypeTab2,
            R.id.sflBtnBuy,
            R.id.tvBtnRecharge,
            R.id.tvRechargeAgreement,
        )

        statusBarConfig
            .statusBarColor(R.color.cr_1d2029)
            .init()

        adapterMember = MemberAdapter(this@MemberActivity)
        rvMemberList?.apply {
            adapter = adapterMember
            // Turning off nested scrolling stops this list from passing nested scroll events to a
            // parent view; the recharge list below does the same.
            isNestedScrollingEnabled = false
        }

        adapterMemberRecharge = MemberRechargeAdapter(this@MemberActivity)
        rvRechargeList?.apply {
            adapter = adapterMemberRecharge
            isNestedScrollingEnabled = false
        }
        // Fills the static benefit rows before any data arrives, so setMemberPackageView finds a
        // non-empty list when it replaces row 0.
        getMemberList()
    }

    override fun initData() {
        // Restores the stored agreement state before the request, so toRecharge sees the saved
        // choice.
        checkBox?.isChecked = SaveDataHelper.isReadRechargeAgreement()
        getData()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtnCandyDes -> {
                // Passes the three balances from the cached response; if no response has arrived
                // yet, each argument is null.
                CandyDesActivity.start(
                    this,
                    mBean?.credit2,
                    mBean?.perm_credit2,
                    mBean?.temp_credit2
                )
            }

            R.id.llBtnTempCredit2 -> {
                showTempCreditRuleDialog()
            }

            R.id.stvBtnBuyTypeTab -> {
                setBuyTypeTab(0)
            }

            R.id.stvBtnBuyTypeTab2 -> {
                setBuyTypeTab(1)
            }

            R.id.sflBtnBuy -> {
                // Passes the package under the current tab; this is null if no packages have
                // loaded.
                MemberOrderActivity.launch(this, memberPackageSet[indexMemberPackage])
            }

            R.id.tvBtnRecharge -> {
                toRecharge()
            }

            R.id.tvRechargeAgreement -> {
                BrowserActivity.start(
                    this,
                    AppConfig.userAgreementUrl,
                    "用户充值协议"
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared as soon as the reload is issued, not when it succeeds, so a failed
        // reload is not retried on the next resume.
        if (isChange) {
            getData()
            isChange = false
        }
    }

    //设置会员tab的数据
    private fun setBuyTypeTab(type: Int) {
        // Updates the index, benefit row and price first, then restyles both tabs.
        setMemberPackageView(type)
        // Only the selected tab gets the cr_d7b9ff stroke. For example, type 1 gives tab 1 a
        // transparent stroke and tab 2 the colored one.
        val tvBtnBuyTypeTab1StrokeColor: Int =
            if (type == 0) R.color.cr_d7b9ff else R.color.transparent
        val tvBtnBuyTypeTab2StrokeColor: Int =
            if (type == 0) R.color.transparent else R.color.cr_d7b9ff

        stvBtnBuyTypeTab?.shapeDrawableBuilder?.setStrokeColor(
            ContextCompat.getColor(this, tvBtnBuyTypeTab1StrokeColor)
        )?.intoBackground()
        stvBtnBuyTypeTab2?.shapeDrawableBuilder?.setStrokeColor(
            ContextCompat.getColor(this, tvBtnBuyTypeTab2StrokeColor)
        )?.intoBackground()
    }

    // ------ private methods --------
    private fun getData() {
        // Posts the request; only a response whose isSuccess is true replaces mBean and redraws
        // the screen. Otherwise the previous state stays on screen.
        val tempEasyHttp = EasyHttp.post(this)
        tempEasyHttp.api(UserRechargeCategoryInfoApi()).request(object :
            HttpCallbackProxy<HttpData<UserRechargeCategoryInfoApi.Bean>>(this) {

            override fun onHttpSuccess(result: HttpData<UserRechargeCategoryInfoApi.Bean>) {

                if (result.isSuccess) {
                    mBean = result.data
                    setDataView(result.data)
                }
            }
        })
    }

    private fun getMemberList() {
        val tempList = ArrayList<MemberAdapter.MemberItem>()
        // The "0" is a placeholder value; setMemberPackageView replaces it with the selected
        // package's extra.
        tempList.add(MemberAdapter.MemberItem("立即获得", "0"))
        tempList.add(MemberAdapter.MemberItem("最多创建1000个角色"))
        tempList.add(MemberAdapter.MemberItem("高级模型免费畅聊"))
        tempList.add(MemberAdapter.MemberItem("顶级模型专享资格"))
        tempList.add(MemberAdapter.MemberItem("支持语音播放"))
        tempList.add(MemberAdapter.MemberItem("高峰期回复不限速"))
        adapterMember?.setData(tempList)
    }

    @SuppressLint("SetTextI18n")
    private fun setDataView(data: UserRechargeCategoryInfoApi.Bean?) {
        data?.also {

            // The card shows only when is_member is 1. When is_member_expired is also 1, it shows
            // the expired image, the end date as an expiry notice and a grey tone; otherwise it
            // shows the active image and the valid-until date.
            if (it.is_member == 1) {
                flMember?.visibility = View.VISIBLE
                if (it.is_member_expired == 1) {
                    ivMember?.setImageResource(R.mipmap.vip_page_vip_expire_img)
                    tvMember?.text = "会员卡于" + it.member_end_time + "过期"
                    tvMember?.setTextColor(ContextCompat.getColor(this, R.color.cr_afa7cb))
                } else {
                    ivMember?.setImageResource(R.mipmap.vip_page_vip_img)
                    tvMember?.text = "有效期至" + it.member_end_time
                    tvMember?.setTextColor(ContextCompat.getColor(this, R.color.cr_9982f4))
                }
            } else {
                flMember?.visibility = View.GONE
            }

            tvCredit2?.text = it.credit2
            tvTempCredit2?.text = it.temp_credit2

            // The tabs show the titles of the first two packages only; with a single package, the
            // second tab's title is set from a missing entry (null).
            if (!it.member_package.isNullOrEmpty()) {

                it.member_package?.withIndex()?.forEach { (index, memberPackage) ->
                    memberPackageSet[index] = memberPackage
                }

                stvBtnBuyTypeTab?.text =memberPackageSet[0]?.show_title
                stvBtnBuyTypeTab2?.text = memberPackageSet[1]?.show_title

                // Each reload resets the selection to the first package.
                setBuyTypeTab(0)
            }
            if (!it.recharge_package.isNullOrEmpty()) {
                // Clears any earlier selection and then selects position 0, so the first recharge
                // package is the default after every reload.
                adapterMemberRecharge?.setData(it.recharge_package?.toList())
                adapterMemberRecharge?.clearSelection()
                adapterMemberRecharge?.setSelectedPosition(0)
            }
        }
    }

    // 设置会员套餐
    @SuppressLint("SetTextI18n")
    private fun setMemberPackageView(index: Int) {
        indexMemberPackage = index
        // Row 0 is replaced only when the benefit list is populated, and it gets the selected
        // package's extra.
        val totalCount = adapterMember?.getCount() ?: 0
        if (totalCount > 0) {
            adapterMember?.setItem(
                0,
                MemberAdapter.MemberItem(
                    "立即获得",
                    memberPackageSet[indexMemberPackage]?.extra
                )
            )
        }
        tvShowPrice?.text =
            "¥" + memberPackageSet[indexMemberPackage]?.show_pay_price
    }

    // 未同意协议弹窗提示
    private fun showAgreementDialog() {
        val agreeText = "已阅读并同意《用户充值协议》"
        val highlightText = "《用户充值协议》"
        val fullText = SpannableString("已阅读并同意《用户充值协议》")
        // The highlight starts after the six leading characters, so startIndex is 6 and endIndex
        // is 6 + 8 = 14, the end of the string. fullText is built from the same literal, so these
        // indices match it.
        val startIndex: Int = agreeText.indexOf(highlightText, 0)
        val endIndex: Int = startIndex + highlightText.length

        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.cr_a05cff))
        fullText.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Tapping the highlighted part opens the recharge agreement. updateDrawState removes the
        // default underline and repaints the link in the same color as colorSpan.
        val protocolSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowserActivity.start(
                    this@MemberActivity,
                    AppConfig.userAgreementUrl,
                    "用户充值协议"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setUnderlineText(false)
                ds.color =
                    ContextCompat.getColor(this@MemberActivity, R.color.cr_a05cff)
            }
        }
        fullText.setSpan(
            protocolSpan,
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Confirming only stores the acceptance and ticks the checkbox; it does not start the
        // payment, so the user must tap recharge again.
        MessageDialog.MessageDialogBuilder(this)
            .setTitle("请阅读并同意相关协议")
            .setLinkMessage(fullText)
            .applyDefaults()
            .setConfirmText("确认开通")
            .setListener(object : MessageDialog.MessageDialogListener {
                override fun onConfirm(dialog: DialogView?) {
                    SaveDataHelper.setReadRechargeAgreement(true)
                    checkBox?.isChecked = SaveDataHelper.isReadRechargeAgreement()
                }
            })
            .show()
    }

    // 显示限时糖果规则弹窗
    private fun showTempCreditRuleDialog() {
        // Shows the time-limited candy rule text from AppConfig, left-aligned, with a single
        // confirm button.
        MessageDialog.MessageDialogBuilder(this)
            .setTitle("限时糖果规则说明")
            .setMessage(AppConfig.tempCreditRule)
            .setGravity(Gravity.START)
            .applyDefaults()
            .setMessageWithSign("确认", true)
            .show()
    }

    // 充值操作
    private fun toRecharge() {
        // The dialog appears only when the checkbox exists and is unticked; a missing checkbox
        // makes the comparison false and lets the payment go ahead.
        if (checkBox?.isChecked == false) {
            showAgreementDialog()
            return
        }
        // Saves the current checkbox state as the stored agreement acceptance.
        SaveDataHelper.setReadRechargeAgreement(checkBox?.isChecked ?: false)
        var tempRechargePackage: UserRechargeCategoryInfoApi.RechargePackage? = null
        // The loop keeps the last entry of the adapter's selection map. If the map is null or
        // empty, no package is chosen, so the dialog gets a null price and an empty order id.
        val map = adapterMemberRecharge?.getSelectedItems()
        if (map != null) {
            for (entry in map.entries) {
                tempRechargePackage = entry.value
            }
        }
        PayDialog.Builder(this)
            .setPriceText(tempRechargePackage?.pay_price)
            .setOrderId(tempRechargePackage?.id ?: "")
            .setRechargeType()
            .setListener(object : PayDialog.PayDialogListener {
                // A successful payment reloads the balances, membership and packages.
                override fun onPaySuccess(dialog: DialogView?) {
                    getData()
                }
            })
            .show()
    }

    companion object {

        /**
         * Shared by all instances; setting it makes the next onResume of this screen reload the
         * data.
         */
        var isChange = false

        fun start(context: Context) {
            val intent = Intent(context, MemberActivity::class.java)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
