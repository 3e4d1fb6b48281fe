package com.melnenix.liveai.http.model

/**
 * The envelope with data still as received, for RequestHandler to decrypt and put back.
 */
class HttpDataAES {
    var code: Int = 0
    var msg: String? = null
    var data: Any? = null
}
