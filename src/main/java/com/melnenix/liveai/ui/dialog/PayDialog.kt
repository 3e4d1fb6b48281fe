/*
 * Shows a payment-method picker as a bottom sheet and runs the chosen payment for one order. Each
 * time the sheet is shown it fetches the payment methods, fills the list and preselects the first
 * one. Pressing the pay button posts a recharge request with the order id and the selected
 * method's payType. The request class depends on rechargeType, and the payType decides whether
 * payment finishes at once, goes through PayClient, or opens in BrowserActivity. Success paths
 * report to PayDialogListener and close the sheet, so setOrderId, setRechargeType and setListener
 * must be called before the button is pressed.
 */
package com.melnenix.liveai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.app.BaseListAdapter2
import com.melnenix.liveai.common.activity.BrowserActivity
import com.melnenix.liveai.http.api.PayTypeApi
import com.melnenix.liveai.http.api.RechargeLoveApi
import com.melnenix.liveai.http.api.RechargeVipApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.util.ToastUtils
import image.ImageLoader
import orderpay.OrderPayCallback
import orderpay.OrderPayRequest
import payment.PayClient
import prepay.PrepayCallback
import prepay.PrepayParams
import prepay.PrepayRequest
import base.BaseRecyclerAdapter
import base.BottomSheetDialogView
import base.BaseDialog as DialogView

/**
 * Holds only nested types and has no state of its own.
 */
class PayDialog {
    /**
     * Both are optional. onPayCancel also runs after a successful payment.
     */
    interface PayDialogListener {
        fun onPaySuccess(dialog: DialogView?) {}
        fun onPayCancel(dialog: DialogView?) {}
    }

    /**
     * Holds the order settings read when the pay button is clicked, and owns the adapter that
     * supplies the selected payment method.
     */
    class Builder(context: Context) : DialogView.Builder<Builder>(context) {
        /**
         * Lazily looked up, so the first access must come after setContentView in init.
         */
        private val priceView: TextView? by lazy { findViewById<TextView>(R.id.tvPrice) }
        private val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvList) }
        private val adapter: PayTypeAdapter = PayTypeAdapter(getContext())
        /**
         * Stays empty unless setOrderId is called, and is sent as it stands.
         */
        private var orderId: String = ""
        private var listener: PayDialogListener? = null
        /**
         * A value of 1 selects RechargeVipApi, and any other value selects RechargeLoveApi.
         */
        private var rechargeType:Int = 0
        init {
            setContentView(R.layout.pay_dialog)
            setOnClickListener(R.id.tvBtnPay)

            recyclerView?.setAdapter(adapter)
            // The request is made on every show rather than once, so each showing replaces the
            // list with fresh data.
            addOnShowListener { loadPayTypes() }
        }

        private fun loadPayTypes() {
            EasyHttp.post(getDialog()).api(PayTypeApi()).request(object :OnHttpListener<HttpData<PayTypeApi.Bean>> {
                override fun onHttpSuccess(result: HttpData<PayTypeApi.Bean>) {
                    // If the request fails at the server or the data is null, nothing is shown and
                    // the sheet stays open with an empty list.
                    if (result.isRequestSuccess() && result.getData() != null) {
                        if (result.getData()!!.isNotEmpty()) {
                            // The cast assumes the data is a mutable list of BeanItem.
                            adapter.setData(result.getData() as MutableList<PayTypeApi.BeanItem>)

                            // Clearing first leaves exactly one checked row, for example item 0
                            // out of three returned methods.
                            adapter.clearSelected()
                            adapter.setSelected(0)
                            recyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_from_bottom)

                        } else {
                            ToastUtils.toast("数据为空")
                            // Closing is delayed 400 ms, so the toast appears before the sheet
                            // goes away.
                            postDelayed({this@Builder.dismiss()},400)
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toast(throwable.message)
                    postDelayed({this@Builder.dismiss()},400)
                }
            })
        }

        override fun createDialog(context: Context, themeId: Int): DialogView {
            val d = BottomSheetDialogView(context, themeId)
            // Setting the peek height to the full screen height makes the sheet open fully
            // expanded instead of half way.
            d.getBehavior().setPeekHeight(getResources().displayMetrics.heightPixels)
            return d
        }

        fun setOrderId(id: String): Builder {
            this.orderId = id;
            return this
        }

        fun setListener(listener: PayDialogListener?): Builder {
            this.listener = listener
            return this
        }

        /**
         * Writes straight to the view, which already exists because the content view is set in
         * init.
         */
        fun setPriceText(text: CharSequence?): Builder {
            priceView?.text = text
            return this
        }

        fun setRechargeType(rechargeType: Int = 0): Builder {
            this.rechargeType = rechargeType
            return this
        }

        /**
         * Copies the server's prepay fields into PrepayParams and hands them to PayClient. On
         * success it shows PaySucceedDialog, whose dismissal later fires onPayCancel. It then
         * fires onPaySuccess and closes this sheet. On failure it only shows a toast and leaves
         * the sheet open, so the user can try again.
         */
        private fun startLoveRecharge(bean: RechargeLoveApi.Bean) {
            PayClient.pay(PrepayRequest.generate {
                setContext(this@Builder.getContext())
                setParams(PrepayParams.builder {
                    setPrepayId(bean.prepayId)
                    setAppId(bean.appId)
                    setPartnerId(bean.partnerId)
                    setPackageValue(bean.packageValue)
                    setNonceStr(bean.nonceStr)
                    setTimeStamp(bean.timeStamp)
                    setSign(bean.sign)
                    build()
                })
                setCallback(object : PrepayCallback {
                    override fun onSuccess() {
                        PaySucceedDialog.Builder(this@Builder.getContext()).setContent(bean.content).addOnDismissListener { listener?.onPayCancel(this@Builder.getDialog()) }.show()
                        listener?.onPaySuccess(this@Builder.getDialog())
                        this@Builder.dismiss()
                    }

                    override fun onFailure(code: Int, errorMsg: String) {
                        ToastUtils.toastWait("购买失败")

                    }
                })
                build()
            })
        }

        /**
         * Passes the server's orderInfo string with the current activity. onStatus and onCancel do
         * nothing, so cancelling leaves the sheet open without a message.
         */
        private fun startVipRecharge(bean: RechargeLoveApi.Bean) {

            PayClient.pay(OrderPayRequest.generate {
                setActivity(this@Builder.getActivity())
                setOrderInfo(bean.orderInfo)
                setCallback(object : OrderPayCallback {
                    override fun onStatus(status: String) {}

                    override fun onSuccess(status: String?) {
                        PaySucceedDialog.Builder(this@Builder.getContext()).setContent(bean.content).addOnDismissListener { listener?.onPayCancel(this@Builder.getDialog()) }.show()
                        listener?.onPaySuccess(this@Builder.getDialog())
                        this@Builder.dismiss()
                    }

                    override fun onFailure(status: String?) {
                        ToastUtils.toastWait("购买失败")

                    }

                    override fun onCancel(status: String?) {}
                })
                build()
            })

        }

        /**
         * payType is null when no row is selected. The request then carries a null payType, and
         * none of the response branches below match.
         */
        private fun pay(payType:Int?){
            var api:IRequestApi
            if (rechargeType == 1){
                api = RechargeVipApi()
                api.orderId = orderId
                api.payType = payType?.toString()
            }else{
                api = RechargeLoveApi()
                api.orderId = orderId
                api.payType = payType?.toString()
            }
            // Both request types are read into RechargeLoveApi.Bean, whose fields feed every
            // follow-up branch.
            EasyHttp.post(getDialog()).api(api).request(object :OnHttpListener<HttpData<RechargeLoveApi.Bean>>{
                override fun onHttpSuccess(result: HttpData<RechargeLoveApi.Bean>) {
                    if (result.isRequestSuccess()){
                        // Needs no client-side payment step: it fires onPaySuccess and onPayCancel
                        // back to back, then closes the sheet.
                        if (payType == 1){
                            ToastUtils.toastSuccess("充值成功!")
                            listener?.onPaySuccess(getDialog())
                            listener?.onPayCancel(getDialog())
                            dismiss()
                        }else{
                            val bean = result.getData()
                            if (bean != null) {
                                // The value 21 goes to the order-info payment, 11 to the prepay
                                // payment, and 22 opens orderInfo in BrowserActivity without
                                // notifying the listener or closing the sheet. Any other value
                                // does nothing.
                                if (payType == 21){
                                    startVipRecharge(bean)
                                }else if(payType == 11){
                                    startLoveRecharge(bean)
                                }else if(payType == 22){
                                    BrowserActivity.start(getContext(), bean.orderInfo)
                                }
                            }
                        }
                    }
                }

                // Unlike a failed list load, a failed recharge request only shows a toast and
                // keeps the sheet open.
                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toastWait(throwable.message)
                }


            })
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tvBtnPay -> {
                    // Reads the adapter's selection at click time, so a later tap on a row changes
                    // which payType is sent.
                    pay(adapter.getSelectedItem()?.payType)
                }
            }
        }

    }

    /**
     * Registers itself as its own item click listener and renders each payment method with an
     * icon, a name and a check box.
     */
    internal class PayTypeAdapter(context: Context) :
        BaseListAdapter2<PayTypeApi.BeanItem>(context), BaseRecyclerAdapter.ItemClickListener {

        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            // 捕捉 item 点击事件，交给外层回调出去
            val item = getItem(position)
            // Forwards the click, with its position, the item and the whole data list, to the item
            // callback from the base adapter.
            getItemCallback().onItemChecked(position, item, getData())
        }

        init {
            setOnItemClickListener(this)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayTypeViewHolder {
            return PayTypeViewHolder()
        }

        internal inner class PayTypeViewHolder constructor() :
            BaseListAdapter<PayTypeApi.BeanItem>.BaseViewHolder(R.layout.pay_dialog_item) {
            private val iconView: ImageView? by lazy { findViewById<ImageView>(R.id.ivIcon) }

            private val checkBox: AppCompatCheckBox? by lazy { findViewById<AppCompatCheckBox>(R.id.cbCheck) }

            private val nameView: TextView? by lazy { findViewById<TextView>(R.id.tvName) }

            @SuppressLint("SetTextI18n")
            override fun onBindView(position: Int) {
                val item = getItem(position)
                ImageLoader.loadImage(getContext(), iconView, item.icon)
                nameView?.setText(item.name)
                checkBox?.isChecked = isSelected(position)
            }

        }

    }
}
