// Stand-in for the app-side client of a prepay (WeChat Pay style) billing service; no registry
// serves it and billing is not rebuilt. Kotlin, not Java: the app builds its requests with
// Kotlin lambdas with receiver, which a Java signature cannot declare.
package prepay

import android.content.Context

/** A prepay payment to hand to payment.PayClient. */
class PrepayRequest private constructor(
    val context: Context?,
    val params: PrepayParams?,
    val callback: PrepayCallback?,
) {

    class Builder {
        private var context: Context? = null
        private var params: PrepayParams? = null
        private var callback: PrepayCallback? = null

        fun setContext(value: Context?) = apply { context = value }
        fun setParams(value: PrepayParams?) = apply { params = value }
        fun setCallback(value: PrepayCallback?) = apply { callback = value }

        fun build() = PrepayRequest(context, params, callback)
    }

    companion object {
        fun generate(block: Builder.() -> PrepayRequest): PrepayRequest = Builder().block()
    }
}
