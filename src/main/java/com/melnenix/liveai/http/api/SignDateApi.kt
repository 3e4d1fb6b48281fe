package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The days the user has signed in on (fetched with GET).
 */
class SignDateApi : IRequestApi {

    override fun getApi(): String {
        return "sign/date"
    }

    /**
     * signedDates as "yyyy-MM-dd"; signStatus 1 once signed in today; num the candy a sign-in
     * gives.
     */
    data class Bean(
        val signedDates: List<String?>? = null,
        val signStatus: Int? = null,
        val num: String? = null
    )
}
