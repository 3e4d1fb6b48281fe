/*
 * Request description for adding an address-book entry: optional id, im user id and type, set
 * through chainable setters.
 */
package com.melnenix.liveai.http.api

import androidx.compose.runtime.internal.StabilityInferred
import com.hjq.http.config.IRequestApi

/**
 * 添加通讯录
 */

@StabilityInferred(parameters = 0)
class AddressBookAddApi : IRequestApi {


    private var id: String? = null
    private var im_user_id: String? = null
    private var type: String? = null
    fun setId(id: String?): AddressBookAddApi {
        this.id = id
        return this
    }

    fun setImUserId(im_user_id: String?): AddressBookAddApi {
        this.im_user_id = im_user_id
        return this
    }

    fun setType(type: String?): AddressBookAddApi {
        this.type = type
        return this
    }


    /**
     * Relative endpoint path for this request.
     */
    override fun getApi(): String {
        return "addressBook/add"
    }

}
