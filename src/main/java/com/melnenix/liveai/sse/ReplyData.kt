/*
 * Holds the reply record carried as SSEData.reply_data, with the MsgData fields plus read_content
 * and expected_read_time.
 */
package com.melnenix.liveai.sse

data class ReplyData(
    var ai_id: String? = "0",
    var create_time: Long = 0L,
    var create_user_id: String? = "0",
    var id: String? = "",
    var msg_content: String? = "",
    var role: String? = "",
    var type: String? = "",
    var source: String? = "",
    var read_content: String? = "",
    var expected_read_time: String? = ""
)
