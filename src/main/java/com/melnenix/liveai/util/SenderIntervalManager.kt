/*
 * Counts messages sent per IM id in an in-memory map. Each time a sender's count reaches the
 * interval held in its state bean, it calls the listener and then resets that bean.
 */
package com.melnenix.liveai.util

import com.melnenix.liveai.bean.SenderIntervalStateBean
import java.util.HashMap

object SenderIntervalManager {
    private val senderIntervals = HashMap<String, SenderIntervalStateBean>()

    interface IntervalListener {
        fun onInterval(imId: String, interval: Int)
    }

    fun recordSend(imId: String, listener: IntervalListener?) {
        // Empty ids are ignored and never get a counter.
        if (imId.isEmpty()) return
        val bean: SenderIntervalStateBean = senderIntervals.getOrPut(imId) { SenderIntervalStateBean() }
        bean.sendCount = bean.sendCount + 1
        // The listener receives the count, which equals the bean's interval at this point.
        if (bean.sendCount == bean.interval) {
            notifyListener(imId, bean.sendCount, listener)
            bean.reset()
            senderIntervals.put(imId, bean)
        }
    }

    fun notifyListener(imId: String, interval: Int, listener: IntervalListener?) {
        listener?.onInterval(imId, interval)
    }

    fun clearInterval(imId: String) {
    }

}
