/*
 * Holds one chat message record, carried as SSEData.msg_data, with every field defaulted so none
 * needs supplying.
 */
package com.melnenix.liveai.sse

data class MsgData(
    var ai_id: String? = "0",
    var create_time: Long = 0L,
    var create_user_id: String? = "0",
    var id: String? = "",
    var msg_content: String? = "",
    var role: String? = "",
    var type: String? = "",
    var source: String? = ""
)
