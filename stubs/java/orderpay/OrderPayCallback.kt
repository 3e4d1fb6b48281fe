// Stand-in for the app-side client of an order-string (Alipay style) billing service; no
// registry serves it and billing is not rebuilt. Kotlin, not Java: the app builds its requests
// with Kotlin lambdas with receiver, which a Java signature cannot declare.
package orderpay

/** The progress and outcome of an order payment, each with the service's status text. */
interface OrderPayCallback {

    fun onStatus(status: String)

    fun onSuccess(status: String?)

    fun onFailure(status: String?)

    fun onCancel(status: String?)
}
