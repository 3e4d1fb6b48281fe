// Stand-in for the app-side client of an order-string (Alipay style) billing service; no
// registry serves it and billing is not rebuilt. Kotlin, not Java: the app builds its requests
// with Kotlin lambdas with receiver, which a Java signature cannot declare.
package orderpay

import android.app.Activity

/** An order payment to hand to payment.PayClient. */
class OrderPayRequest private constructor(
    val activity: Activity?,
    val orderInfo: String?,
    val callback: OrderPayCallback?,
) {

    class Builder {
        private var activity: Activity? = null
        private var orderInfo: String? = null
        private var callback: OrderPayCallback? = null

        fun setActivity(value: Activity?) = apply { activity = value }
        fun setOrderInfo(value: String?) = apply { orderInfo = value }
        fun setCallback(value: OrderPayCallback?) = apply { callback = value }

        fun build() = OrderPayRequest(activity, orderInfo, callback)
    }

    companion object {
        fun generate(block: Builder.() -> OrderPayRequest): OrderPayRequest = Builder().block()
    }
}
