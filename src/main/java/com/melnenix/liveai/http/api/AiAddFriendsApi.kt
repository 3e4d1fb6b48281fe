/*
 * Request description for adding an AI friend. It holds an optional id and im id, set through
 * setters that return the same instance for chaining.
 */
package com.melnenix.liveai.http.api

import androidx.compose.runtime.internal.StabilityInferred
import com.hjq.http.config.IRequestApi

/**
添加AI好友
 */
@StabilityInferred(parameters = 0)
class AiAddFriendsApi : IRequestApi {
     private var id: String? = null

    private var im_id: String? = null

    fun setId (id: String?): AiAddFriendsApi {
        this.id = id
        return this
    }


    fun setImId (im_id: String?): AiAddFriendsApi {
        this.im_id = im_id
        return this
    }

    override fun getApi(): String {
        return "ai/addFriends"
    }


}
