/*
 * Sends a new teenager-mode password to the user service. Its single field is set through the
 * chaining setter and stays null if it is never set.
 */
package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

class UpdateTeenagersPasswordApi : IRequestApi {
    override fun getApi(): String {
        return "user/updateTeenagersPassword"
    }
    private var new_teenagers_password: String? = null
    fun setNewTeenagersPassword(new_teenagers_password: String?): UpdateTeenagersPasswordApi {
        this.new_teenagers_password = new_teenagers_password
        return this
    }
}
