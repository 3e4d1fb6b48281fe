package com.melnenix.liveai.bean

/**
 * Server-configured content read through AppConfig.
 */
class ConfigBean {

    /** One FAQ entry: the question and its answer. */
    data class ConfigUserQuestionsItem(
        var name: String? = null,
        var content: String? = null
    )
}
