// Stand-in for the app-side client of a prepay (WeChat Pay style) billing service; no registry
// serves it and billing is not rebuilt. Kotlin, not Java: the app builds its requests with
// Kotlin lambdas with receiver, which a Java signature cannot declare.
package prepay

/** The order the server prepared, as the payment app would need it. */
class PrepayParams private constructor(
    val appId: String?,
    val partnerId: String?,
    val prepayId: String?,
    val packageValue: String?,
    val nonceStr: String?,
    val timeStamp: String?,
    val sign: String?,
) {

    class Builder {
        private var appId: String? = null
        private var partnerId: String? = null
        private var prepayId: String? = null
        private var packageValue: String? = null
        private var nonceStr: String? = null
        private var timeStamp: String? = null
        private var sign: String? = null

        fun setAppId(value: String?) = apply { appId = value }
        fun setPartnerId(value: String?) = apply { partnerId = value }
        fun setPrepayId(value: String?) = apply { prepayId = value }
        fun setPackageValue(value: String?) = apply { packageValue = value }
        fun setNonceStr(value: String?) = apply { nonceStr = value }
        fun setTimeStamp(value: String?) = apply { timeStamp = value }
        fun setSign(value: String?) = apply { sign = value }

        fun build() = PrepayParams(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign)
    }

    companion object {
        fun builder(block: Builder.() -> PrepayParams): PrepayParams = Builder().block()
    }
}
