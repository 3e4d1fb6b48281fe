package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * Sends the user's feedback: the value of the question type chosen, what happened, and an
 * optional way to reach the user.
 */
class FeedbackApi : IRequestApi {

    var type: String? = null

    var content: String? = null

    var contact: String? = null

    override fun getApi(): String {
        return "user/feedback"
    }
}
