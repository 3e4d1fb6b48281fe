/*
 * Stores the identity chosen in the identity settings screen on the given bean; a null bean leaves
 * nothing to update.
 */
package com.melnenix.liveai.chat

import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.ui.activity.UserIdentitySettingsActivity

class IdentityCallback(private val bean: AiInfoApi.Bean?) : UserIdentitySettingsActivity.OnIdentityListener {
    override fun onIdentitySelected(userIdentity: AiInfoApi.UserIdentity?) {
        bean?.userIdentity = userIdentity
    }
}
