/*
 * Callback that sets the shared flag only on true; false or null leave it unchanged.
 */
package com.melnenix.liveai.chat

import kotlin.jvm.internal.Ref

class FinalSentFlagSetter(private val hasSentFinalMessage: Ref.BooleanRef) : (Boolean?) -> Unit {
    override fun invoke(sent: Boolean?) {
        if (sent == true) {
            hasSentFinalMessage.element = true
        }
    }
}
