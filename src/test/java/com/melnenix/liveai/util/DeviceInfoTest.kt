/*
 * Checks DeviceInfo and the request interceptor under Robolectric with a plain Application,
 * setting up AppApplication.sApplication and MMKV by hand. The equipment id is the Base64 of
 * "Android", the device model and today's date, and a value already stored under MMKV_EQ_ID is
 * returned instead. The signature is the lowercase hex SHA-256 of five params, sorted by name and
 * joined as key=value with "&". The interceptor adds exactly nine common params, signing them with
 * the same second-based timestamp it sends.
 */
package com.melnenix.liveai.util

import android.app.Application
import android.os.Build
import android.os.SystemClock
import android.util.Base64
import app.ui.helper.AppConfig
import com.hjq.http.model.HttpHeaders
import com.hjq.http.model.HttpParams
import com.hjq.http.request.PostRequest
import com.melnenix.liveai.app.AppApplication
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.MessageDigest
import java.util.Calendar

/** The device id, the request signature and the common params every request carries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The test runs with a plain Application, so the app's static handle and MMKV are set up
        // here by hand.
        AppApplication.sApplication = app
        MMKV.initialize(app)
        // Android's own classes read Robolectric's clock: set it to now, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun equipmentIdIsBuiltOnceFromPlatformModelAndDateThenKept() {
        val id = DeviceInfo.getEquipmentId()
        val now = Calendar.getInstance()
        // The month is made 1-based and no part is zero-padded, so the seventh of March gives
        // "<year>-3-7".
        val date = "${now[Calendar.YEAR]}-${now[Calendar.MONTH] + 1}-${now[Calendar.DAY_OF_MONTH]}"
        assertEquals("Android${Build.MODEL}$date", String(Base64.decode(id, Base64.DEFAULT)))

        // A value already stored under MMKV_EQ_ID is returned as it is, with nothing rebuilt.
        MMKV.defaultMMKV().putString(DeviceInfo.MMKV_EQ_ID, "kept-id")
        assertEquals("kept-id", DeviceInfo.getEquipmentId())
    }

    @Test
    fun signatureIsTheSha256OfTheSortedParams() {
        // A fixed equipment id makes the signed text fully known.
        MMKV.defaultMMKV().putString(DeviceInfo.MMKV_EQ_ID, "eq")
        val version = AppConfig.getVersionName()
        assertEquals(
            sha256("equipment_id=eq&language=zh_cn&origin_type=Android&timestamp=1700000000&version=$version"),
            DeviceInfo.getSignature("1700000000")
        )
    }

    @Test
    fun interceptorAddsTheCommonParamsSignedWithTheTimestampItSends() {
        MMKV.defaultMMKV().putString(DeviceInfo.MMKV_EQ_ID, "eq")
        val params = HttpParams()
        AppApplication.RequestParamsInterceptor().interceptArguments(PostRequest(null), params, HttpHeaders())

        val sent = params.params
        val timestamp = sent["timestamp"] as String
        // The timestamp is in seconds, not milliseconds, and may differ from the clock by up to 5.
        assertEquals((System.currentTimeMillis() / 1000).toDouble(), timestamp.toDouble(), 5.0)
        // The sign must use the same timestamp string that was sent with it.
        assertEquals(DeviceInfo.getSignature(timestamp), sent["sign"])
        assertEquals("eq", sent["equipment_id"])
        assertEquals(AppConfig.getVersionName(), sent["version"])
        assertEquals(Build.BRAND, sent["channel"])
        assertEquals(
            setOf("equipment_id", "origin_type", "timestamp", "version", "language", "sign", "channel", "is_app_shop", "region_source"),
            sent.keys
        )
    }
}
