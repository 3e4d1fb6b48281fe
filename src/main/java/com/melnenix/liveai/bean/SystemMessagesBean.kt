/*
 * Holds one system message record; every field is mutable, nullable and defaults to empty or zero.
 */
package com.melnenix.liveai.bean

data class SystemMessagesBean(
    var content: String? = "",
    var create_time: Int? = 0,
    var image: String? = "",
    var link: String? = "",
    var msg_type: Int? = 0,
    var title: String? = "",
    var ai_id: String? = "",
    var type: Int? = 0,
)
