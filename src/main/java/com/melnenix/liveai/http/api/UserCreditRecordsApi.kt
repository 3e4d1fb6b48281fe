package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * One page of the user's candy records.
 */
class UserCreditRecordsApi : IRequestApi {

    var pageNum: Int? = null

    var pageSize: Int? = null

    override fun getApi(): String {
        return "user/creditRecords"
    }

    data class Bean(
        val total: Int? = null,
        val list: List<Data>? = null
    )

    /**
     * type 1 income, 2 spending, 3 other; amount is signed.
     */
    data class Data(
        val title: String? = null,
        val content: String? = null,
        val time: String? = null,
        val amount: String? = null,
        val type: Int? = null
    )
}
