// Stand-in for the app-side client of a prepay (WeChat Pay style) billing service; no registry
// serves it and billing is not rebuilt. Kotlin, not Java: the app builds its requests with
// Kotlin lambdas with receiver, which a Java signature cannot declare.
package prepay

/** The outcome of a prepay payment. */
interface PrepayCallback {

    fun onSuccess()

    fun onFailure(code: Int, errorMsg: String)
}
