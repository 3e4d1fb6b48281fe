/*
 * Keeps the user's profile, app settings and in-progress creation drafts in MMKV's default
 * instance, and refreshes one server value into ConfigStore. Plain values go under the KV_
 * constants below. Objects are stored as JSON written by GsonFactory's shared Gson and read back
 * with the same Gson, and any failed parse becomes null. saveUserInfo copies one profile into both
 * a JSON blob and separate keys, so the single-value getters return their defaults until it has
 * run. Every method calls MMKV.defaultMMKV(), so MMKV must be initialized before anything here is
 * used.
 */
package com.melnenix.liveai.other

import androidx.lifecycle.LifecycleOwner

import com.hjq.gson.factory.GsonFactory
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.OnHttpListener
import com.tencent.mmkv.MMKV
import com.melnenix.liveai.http.api.AiCardOpenApi
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiMyList
import com.melnenix.liveai.http.api.PlotInfoApi
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.api.UserLoveNumberApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.dialog.FullImageDialog

import app.ui.helper.ConfigStore

/**
 * All keys live in the same default MMKV store. Renaming a value leaves data saved under the old
 * name unreachable, and the caller-supplied keys used by the put/get pairs further down must not
 * collide with these.
 */
const val KV_USER_INFO = "kv_user_info"
const val KV_AI_NUMBER = "kv_ai_number"
const val KV_TOKEN = "kv_token"
const val KV_USER_ID = "kv_user_id"
const val KV_PHONE = "kv_phone"
const val KV_USER_ID_IM = "kv_user_id_im"
const val KV_USER_ID_IM_USER_SIG = "kv_user_id_im_userSig"
const val KV_START_PAGE = "kv_start_page"

const val KV_DRAFT_CREATE_AI_IMAGE = "kv_draft_create_ai_image"
const val KV_DRAFT_CREATE_AI_INFO = "kv_draft_create_ai_info"
const val KV_DRAFT_CREATE_PLOT_INFO = "kv_draft_create_plot_info"

const val KV_IS_AUTO_PLAY = "kv_is_auto_play"
const val KV_AUTO_VOICE_STATUS = "kv_auto_voice_status"
const val KV_CHAT_MODEL_NAME = "kv_chat_model_name"

const val KV_IS_MEMBER = "kv_is_member"
const val KV_USER_MODEL = "kv_user_model"
const val KV_IS_SET_TEENAGERS_PASSWORD = "kv_is_set_teenagers_password"
const val KV_SHOW_DIALOG_TEEN_MODE = "kv_show_dialog_teen_mode"
const val KV_IS_READ_RECHARGE_AGREEMENT = "kv_is_read_recharge_agreement"
const val KV_SHOW_DIALOG_INVITE = "kv_show_dialog_invite"
const val KV_IS_AGREE_PRIVACY_POLICY = "kv_is_agree_privacy_policy"


const val KV_CREATED_COUNT = "kv_created_count"
/**
 * Stateless: each call opens the default store again, so values written by one method are visible
 * to the next call at once.
 */
object SaveDataHelper {

    /**
     * A missing token reads as an empty string, never null.
     */
    fun getToken() :String{
        return MMKV.defaultMMKV().getString(KV_TOKEN, "").orEmpty()
    }

    /**
     * An absent key reads as an empty string, which Gson turns into null. Malformed JSON throws
     * and is caught, so callers get null in both cases and must handle it.
     */
    fun getUserInfo(): UserInfoApi.Bean? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                KV_USER_INFO,""), UserInfoApi.Bean::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    fun getUserId() :String{
        return MMKV.defaultMMKV().getString(KV_USER_ID, "").orEmpty()
    }

    fun getUserIdIm() :String{
        return MMKV.defaultMMKV().getString(KV_USER_ID_IM, "").orEmpty()
    }

    fun getPhone() :String{
        return MMKV.defaultMMKV().getString(KV_PHONE, "").orEmpty()
    }


    /**
     * A null bean returns without touching storage, so earlier values stay. Otherwise each field
     * is written both inside the JSON blob and under its own key. This lets getUserId, isMember,
     * getAiNumber and the others read one value without parsing the whole profile.
     */
    fun saveUserInfo(bean: UserInfoApi.Bean?){
        if (bean == null) return

        MMKV.defaultMMKV().putString(KV_USER_INFO, GsonFactory.getSingletonGson().toJson(bean))

        MMKV.defaultMMKV().putString(KV_USER_ID, bean.userId)

        MMKV.defaultMMKV().putString(KV_USER_ID_IM, bean.userIdIm)

        MMKV.defaultMMKV().putString(KV_USER_ID_IM_USER_SIG, bean.userIdImUserSig)

        MMKV.defaultMMKV().putString(KV_PHONE, bean.phone)

        MMKV.defaultMMKV().putInt(KV_IS_MEMBER, bean.isMember)

        MMKV.defaultMMKV().putString(KV_CHAT_MODEL_NAME, bean.chatModelName)

        MMKV.defaultMMKV().putInt(KV_USER_MODEL, bean.userModel)

        MMKV.defaultMMKV().putInt(KV_IS_SET_TEENAGERS_PASSWORD,bean.isSetTeenagersPassword)

        MMKV.defaultMMKV().putInt(KV_CREATED_COUNT,bean.createdCount)

        // This shares KV_AI_NUMBER with setAiNumber, so whichever ran last wins.
        MMKV.defaultMMKV().putInt(KV_AI_NUMBER,bean.aiNumber)

        MMKV.defaultMMKV().putString(KV_AUTO_VOICE_STATUS,bean.autoVoiceStatus)

    }

    /**
     * The caller picks the key. A key written by a different put method here would be parsed into
     * the wrong type, producing either a partly filled bean or null.
     */
    fun getAiInfo(key :String): AiInfoApi.Bean? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                key,""), AiInfoApi.Bean::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    fun putAiInfo(key :String,data :AiInfoApi.Bean) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }

    fun putAiCard(key :String,data :AiCardOpenApi.Bean) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }

    fun getAiCard(key :String): AiCardOpenApi.Bean? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                key,""), AiCardOpenApi.Bean::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    /**
     * There is a single fixed key, so only one image draft exists at a time and each call replaces
     * it whole.
     */
    fun setDraftCreateAiImages(data :MutableList<FullImageDialog.ImageInfo>) {
        MMKV.defaultMMKV().putString(KV_DRAFT_CREATE_AI_IMAGE, GsonFactory.getSingletonGson().toJson(data))
    }

    /**
     * A plain Class cannot describe the element type of a generic list, so the TypeToken's type is
     * passed instead. No draft, or unreadable JSON, gives null rather than an empty list.
     */
    fun getDraftCreateAiImages(): MutableList<FullImageDialog.ImageInfo>? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                KV_DRAFT_CREATE_AI_IMAGE,""),ImageListTypeToken().type)
        } catch (exception :Exception) {
            null
        }
    }

    /**
     * After removal, getDraftCreateAiImages returns null.
     */
    fun clearDraftCreateAiImages(){
        MMKV.defaultMMKV().remove(KV_DRAFT_CREATE_AI_IMAGE)
    }


    /**
     * Like the image draft, this single-slot draft is overwritten by each save and read back as
     * null once cleared.
     */
    fun setDraftCreateAiInfo(data :AiMyList.Data) {
        MMKV.defaultMMKV().putString(KV_DRAFT_CREATE_AI_INFO, GsonFactory.getSingletonGson().toJson(data))
    }

    fun getDraftCreateAiInfo(): AiMyList.Data? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                KV_DRAFT_CREATE_AI_INFO,""), AiMyList.Data::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    fun clearDraftCreateAiInfo(){
        MMKV.defaultMMKV().remove(KV_DRAFT_CREATE_AI_INFO)
    }

    /**
     * This writes the fixed draft key, while putPlotInfo below writes any caller key.
     * getDraftCreatePlotInfo and getPlotInfo read those separately.
     */
    fun setDraftCreatePlotInfo(data :PlotInfoApi.Bean) {
        MMKV.defaultMMKV().putString(KV_DRAFT_CREATE_PLOT_INFO, GsonFactory.getSingletonGson().toJson(data))
    }

    fun putPlotInfo(key :String,data :PlotInfoApi.Bean) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }

    fun getPlotInfo(key :String): PlotInfoApi.Bean? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                key,""), PlotInfoApi.Bean::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    fun getDraftCreatePlotInfo(): PlotInfoApi.Bean? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                KV_DRAFT_CREATE_PLOT_INFO,""), PlotInfoApi.Bean::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    fun clearDraftCreatePlotInfo(){
        MMKV.defaultMMKV().remove(KV_DRAFT_CREATE_PLOT_INFO)
    }


    fun putAiMyListData(key :String,data :AiMyList.Data) {
        MMKV.defaultMMKV().putString(key, GsonFactory.getSingletonGson().toJson(data))
    }

    fun getAiMyListData(key :String): AiMyList.Data? {
        return try {
            GsonFactory.getSingletonGson().fromJson(MMKV.defaultMMKV().getString(
                key,""), AiMyList.Data::class.java)
        } catch (exception :Exception) {
            null
        }
    }

    fun setAiNumber(i: Int) {
        MMKV.defaultMMKV().putInt(KV_AI_NUMBER, i)
    }

    /**
     * Returns 0 until setAiNumber or saveUserInfo has stored a value.
     */
    fun getAiNumber(): Int {
        return MMKV.defaultMMKV().getInt(KV_AI_NUMBER, 0)
    }

    fun setAutoPlay( boolean: Boolean) {
        MMKV.defaultMMKV().putBoolean(KV_IS_AUTO_PLAY, boolean)
    }

    fun isAutoPlay(): Boolean {
        return MMKV.defaultMMKV().getBoolean(KV_IS_AUTO_PLAY, false)
    }

    fun setAutoVoiceStatus( isAutoVoiceStatus :String) {
        MMKV.defaultMMKV().putString(KV_AUTO_VOICE_STATUS, isAutoVoiceStatus)
    }

    /**
     * Only the exact string "1" counts as enabled. Any other stored text, or nothing stored, gives
     * false.
     */
    fun isAutoVoiceEnabled() :Boolean{
        return MMKV.defaultMMKV().getString(KV_AUTO_VOICE_STATUS, "") == "1"
    }

    /**
     * Both the server-provided voice status and the local auto-play switch must be on.
     */
    fun isAutoPlayWithVoice() :Boolean{
        return isAutoVoiceEnabled() && isAutoPlay()
    }

    fun setChatModelName(value :String?) {
        MMKV.defaultMMKV().putString(KV_CHAT_MODEL_NAME, value)
    }

    fun getChatModelName(): String {
        return MMKV.defaultMMKV().getString(KV_CHAT_MODEL_NAME, "").orEmpty()
    }

    /**
     * The flag is stored as an Int, and only 1 means member. For example, 0 or 2 both give false.
     */
    fun isMember() :Boolean{
        return MMKV.defaultMMKV().getInt(KV_IS_MEMBER, 0) == 1
    }

    fun isMemberAutoPlay() :Boolean{
        return isMember() && isAutoPlay()
    }

    fun setStartPage(url :String) {
        MMKV.defaultMMKV().putString(KV_START_PAGE, url)
    }

    fun getStartPage(): String {
        return MMKV.defaultMMKV().getString(KV_START_PAGE, "").orEmpty()
    }

    //user model
    fun setUserModel( user_model :Int?) {
        MMKV.defaultMMKV().putInt(KV_USER_MODEL, user_model ?: 0)
    }

    fun getUserModel(): Int {
        return MMKV.defaultMMKV().getInt(KV_USER_MODEL, 0)
    }

    /**
     * Reads the same key as getUserModel, so the result is true only when that getter would return
     * 2.
     */
    fun isUserModelType2(): Boolean {
        return MMKV.defaultMMKV().getInt(KV_USER_MODEL, 0) == 2
    }


    //is set teenagers password
    fun setTeenagersPassword(isSetTeenagersPassword :Int?){
        MMKV.defaultMMKV().putInt(KV_IS_SET_TEENAGERS_PASSWORD, isSetTeenagersPassword ?: 0)
    }

    fun isTeenagersPasswordSet(): Boolean {
        return MMKV.defaultMMKV().getInt(KV_IS_SET_TEENAGERS_PASSWORD, 0) == 1
    }

    //is read recharge agreement
    fun setReadRechargeAgreement(value :Boolean){
        MMKV.defaultMMKV().putBoolean(KV_IS_READ_RECHARGE_AGREEMENT, value)
    }

    fun isReadRechargeAgreement(): Boolean {
        return MMKV.defaultMMKV().getBoolean(KV_IS_READ_RECHARGE_AGREEMENT, false)
    }

    //is agree privacy policy
    fun setAgreePrivacyPolicy(value :Boolean){
        MMKV.defaultMMKV().putBoolean(KV_IS_AGREE_PRIVACY_POLICY, value)
    }

    fun isAgreePrivacyPolicy(): Boolean {
        return MMKV.defaultMMKV().getBoolean(KV_IS_AGREE_PRIVACY_POLICY, false)
    }

    //created count
    fun setCreatedCount(value :Int){
        MMKV.defaultMMKV().putInt(KV_CREATED_COUNT, value)
    }

    fun getCreatedCount(): Int {
        return MMKV.defaultMMKV().getInt(KV_CREATED_COUNT, 0)
    }

    //show dialog invite
    fun setShowDialogInvite(value :Long){
        MMKV.defaultMMKV().putLong(KV_SHOW_DIALOG_INVITE, value)
    }

    fun getShowDialogInvite(): Long {
        return MMKV.defaultMMKV().getLong(KV_SHOW_DIALOG_INVITE, 0)
    }


    //show dialog teen mode
    fun setShowDialogTeenMode(value :Long){
        MMKV.defaultMMKV().putLong(KV_SHOW_DIALOG_TEEN_MODE, value)
    }

    fun getShowDialogTeenMode(): Long {
        return MMKV.defaultMMKV().getLong(KV_SHOW_DIALOG_TEEN_MODE, 0)
    }

    /**
     * MMKV's getString result is nullable, so the elvis operator keeps the declared non-null
     * return type.
     */
    fun getStringOr(key :String, defValue: String): String = MMKV.defaultMMKV().getString(key, defValue) ?: defValue


    /**
     * These "2" helpers wrap the matching ...Or methods with fixed defaults: "", 0, false and 0L.
     */
    fun getString2(key :String): String {
        return getStringOr(key, "")
    }

    fun getInt2(key :String): Int {
        return getIntOr(key, 0)
    }

    fun getIntOr(key :String, defValue: Int): Int = MMKV.defaultMMKV().getInt(key, defValue)

    fun getBoolean2(key :String): Boolean {
        return getBooleanOr(key, false)
    }

    fun getBooleanOr(key :String, defValue: Boolean): Boolean = MMKV.defaultMMKV().getBoolean(key, defValue)

    fun getLong2(key :String): Long {
        return getLongOr(key, 0L)
    }

    fun getLongOr(key :String, defValue: Long): Long = MMKV.defaultMMKV().getLong(key, defValue)

    fun remove2(key :String) {
        MMKV.defaultMMKV().remove(key)
    }

    /**
     * Matches by plain substring anywhere in the key. For example, the fragment "draft" removes
     * kv_draft_create_ai_image, kv_draft_create_ai_info and kv_draft_create_plot_info. Matching
     * keys are collected first and removed afterwards, and a null key list is treated as empty, so
     * nothing is deleted.
     */
    fun removeKeysContaining(fuzzyMatchingKey: String) {
        val kv = MMKV.defaultMMKV()
        val keysToDelete = (kv.allKeys() ?: emptyArray())
            .filter { it.contains(fuzzyMatchingKey) }
        keysToDelete.forEach { kv.remove(it) }
    }

    /**
     * The request is posted with the given lifecycle owner. Only a success response changes
     * ConfigStore.
     */
    fun updateLoveNumber(lifecycleOwner: LifecycleOwner) {
        EasyHttp.post(lifecycleOwner)
            .api(UserLoveNumberApi())
            .api(UserLoveNumberApi())
            .request(object : OnHttpListener<HttpData<UserLoveNumberApi.Bean>> {

                override fun onHttpSuccess(result: HttpData<UserLoveNumberApi.Bean>) {
                    // A missing data object or a null loveNumber both store 0, so a success
                    // response always overwrites the previous count.
                    val bean = result?.getData()
                    var loveNumber = 0
                    if (bean != null && bean.loveNumber != null) {
                        loveNumber = bean.loveNumber?.toInt() ?: 0
                    } else {
                        loveNumber = 0
                    }
                    ConfigStore.setLoveNumber(loveNumber)
                }

                // On failure nothing is written, so ConfigStore keeps its previous love number.
                override fun onHttpFail(throwable: Throwable) {
                }

                override fun onHttpStart(api: IRequestApi) {
                }



            })
    }



}
