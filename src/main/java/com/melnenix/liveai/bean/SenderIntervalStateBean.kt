package com.melnenix.liveai.bean

/**
 * Send counter of one conversation for SenderIntervalManager: it fires when [sendCount] reaches
 * [interval].
 */
class SenderIntervalStateBean(var interval: Int = 5) {

    var sendCount: Int = 0

    fun reset() {
        sendCount = 0
    }
}
