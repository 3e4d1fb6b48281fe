// Stand-in for the app-side payment client (WeChat Pay / Alipay); no registry serves it, and a
// billing service is not rebuilt. It answers unpaid: no payment app is reached, so every
// purchase ends in the request's failure callback, on the main thread, and nothing is bought.
// Kotlin, beside the request builders it takes.
package payment

import android.os.Handler
import android.os.Looper
import orderpay.OrderPayRequest
import prepay.PrepayRequest

/** Starts payments; this stand-in reports each as failed. */
object PayClient {

    private const val UNAVAILABLE = "payment service unavailable"

    private val handler = Handler(Looper.getMainLooper())

    fun pay(request: PrepayRequest) {
        handler.post { request.callback?.onFailure(-1, UNAVAILABLE) }
    }

    fun pay(request: OrderPayRequest) {
        handler.post { request.callback?.onFailure(UNAVAILABLE) }
    }
}
