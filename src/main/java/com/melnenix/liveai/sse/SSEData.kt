/*
 * Holds one parsed stream event: the text content, finish reason, status, message and record
 * objects. Outside code can only read the properties because their setters are private. The helper
 * methods sort the numeric code into the cases the caller must handle.
 */
package com.melnenix.liveai.sse

import com.melnenix.liveai.http.api.AiInfoApi.Bean as AiInfo

open class SSEData {
    var ai_info: AiInfo? = null
        private set
    var code: Int? = null
        private set
    var content: String? = null
        private set
    var finish_reason: String? = null
        private set
    var message: String? = null
        private set
    var msg_data: MsgData? = null
        private set
    var reply_data: ReplyData? = null
        private set
    var status: String? = null
        private set

    /**
     * Returns true only for the five listed codes, and false when code is null or anything else.
     */
    fun isCandyInsufficient(): Boolean {
        return code == 120002 || code == 120003 || code == 120009 || code == 120010 || code == 120015
    }

    fun isRiskMessage(): Boolean {
        return code == 120012
    }

    fun isSendImageNotEnough(): Boolean {
        return code == 120021
    }
}
