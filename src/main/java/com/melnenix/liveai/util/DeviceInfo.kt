/*
 * Supplies the device and app values sent with requests: platform, language, brand, channel,
 * switch state, version, token, timestamp and a signature over them. The equipment id is created
 * once and cached in the default MMKV store, so later calls and the signature reuse the same
 * value.
 */
package com.melnenix.liveai.util

import android.icu.util.Calendar
import android.os.Build
import android.util.Base64
import app.ui.helper.AppConfig
import com.tencent.mmkv.MMKV
import java.util.Locale

object DeviceInfo {
    fun base64Encode(string: String):String{
       return String(Base64.encode(string.toByteArray(), Base64.DEFAULT))
    }
    const val PLATFORM = "Android"
    const val LANGUAGE = "zh_cn"
    fun getBrand(): String? {
        return Build.BRAND
    }

    const val MMKV_EQ_ID = "kv_equipment_id"
    /**
     * The id is the Base64 of "Android" plus the model plus the current date as year-month-day
     * without padding. Calendar months start at 0, so one is added to get the usual month number.
     */
    fun getEquipmentId(): String {
        var eqId = MMKV.defaultMMKV().getString(MMKV_EQ_ID,"")
        if(eqId.isNullOrEmpty()){
            val rightNow = Calendar.getInstance(Locale.CHINA)
            val date = rightNow.get(Calendar.YEAR).toString() + "-" +(rightNow.get(Calendar.MONTH)+1) +"-"+rightNow.get(Calendar.DAY_OF_MONTH)
            eqId = base64Encode(PLATFORM + Build.MODEL + date)
            MMKV.defaultMMKV().putString(MMKV_EQ_ID,eqId)
        }
        return eqId
    }


    fun getAppChannel():String{
        return AppConfig.getChannel()
    }

    fun getSwitchState(): String {
        return if (AppConfig.isSwitchOn()) "1" else "0"
    }

    /**
     * Signs a query string whose keys are in alphabetical order. It is built from the cached
     * equipment id, the fixed language and platform, the given timestamp and the app version.
     */
    fun getSignature(tmestamp:String):String{
       val encodeStr = "equipment_id=${getEquipmentId()}" +
                "&language=$LANGUAGE" +
                "&origin_type=$PLATFORM" +
                "&timestamp=$tmestamp" +
                "&version=${getVersionName()}"

        return StringSigner.sign(encodeStr)
    }

    /**
     * Returns seconds since the epoch as a decimal string.
     */
    fun getTimestamp(): String {
        return (System.currentTimeMillis() / 1000).toString()
    }

    fun getToken(): String? {
        return MMKV.defaultMMKV().getString("kv_token", "")
    }

    fun getVersionName(): String {
       return AppConfig.getVersionName()
    }
}
