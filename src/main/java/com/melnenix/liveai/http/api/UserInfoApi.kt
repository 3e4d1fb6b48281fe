package com.melnenix.liveai.http.api

import com.hjq.http.config.IRequestApi

/**
 * The logged-in user's profile; SaveDataHelper keeps it in MMKV.
 */
class UserInfoApi : IRequestApi {

    override fun getApi(): String {
        return "user/info"
    }

    /**
     * userModel 2 is teen mode; isMember, vipStatus and authStatus (real name verified) are 1
     * when set; autoVoiceStatus "1" once auto voice is unlocked. inviteCode is the user's own code,
     * invitationCode the inviter's code the user entered ("" until one is bound).
     */
    data class Bean(
        @JvmField val userId: String? = null,
        val uid: String? = null,
        val userIdIm: String? = null,
        val userIdImUserSig: String? = null,
        val imUserId: String? = null,
        val phone: String? = null,
        val nickname: String = "",
        val avatar: String? = null,
        val signature: String? = null,
        val isMember: Int = 0,
        val vipStatus: Int? = null,
        val chatModelName: String? = null,
        val userModel: Int = 0,
        val isSetTeenagersPassword: Int = 0,
        val createdCount: Int = 0,
        val createLimit: Int = 0,
        val aiNumber: Int = 0,
        val autoVoiceStatus: String? = null,
        private val registrationId: String? = null,
        val talkedNum: String? = null,
        val followNum: String? = null,
        val inviteCode: String? = null,
        val invitationCode: String? = null,
        val authStatus: Int? = null,
        val memoryPermStatus: String? = null
    ) {
        fun getUserId(): String? = userId

        fun getRegistrationId(): String? = registrationId
    }
}
