/*
 * Checks that values outlive a simulated process restart. The test runs on a plain Application, so
 * only MMKV, which setUp initializes, and SharedPreferences are involved. restart() flushes
 * pending preference writes, empties the framework's cache of preference files and initializes
 * MMKV again, so every read afterwards comes from disk. One test round-trips a user and two
 * settings through SaveDataHelper. Another checks that missing or unparsable values read as
 * defaults. The last covers the types SPUtils keeps.
 */
package com.melnenix.liveai.other

import android.app.Application
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.util.SPUtils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** Values the app stores through MMKV (SaveDataHelper) and SharedPreferences (SPUtils) outlive a restart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoredValuesTest {

    /**
     * This is a bare Application, not the app's own class, so none of the app's startup code runs.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // MMKV has to be initialized before defaultMMKV or SaveDataHelper can be used.
        MMKV.initialize(app)
    }

    /** Finishes the pending disk writes and drops the in-memory preference files, as a new process would. */
    private fun restart() {
        // Calling QueuedWork.waitToFinish makes writes made with apply() reach the disk before the
        // cache is dropped.
        ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.QueuedWork"), "waitToFinish")
        // With the static cache set to null, the next getSharedPreferences has to load each file
        // again from disk.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
        MMKV.initialize(app)
    }

    @Test
    fun savedUserAndSettingsSurviveARestart() {
        // Saving the whole bean is enough for the getters below to read the ids, the phone and the
        // membership separately.
        SaveDataHelper.saveUserInfo(
            UserInfoApi.Bean(userId = "7", userIdIm = "im7", phone = "138", nickname = "Ann", isMember = 1, autoVoiceStatus = "1")
        )
        SaveDataHelper.setAutoPlay(true)
        SaveDataHelper.setShowDialogInvite(1234L)

        restart()

        assertEquals("7", SaveDataHelper.getUserId())
        assertEquals("im7", SaveDataHelper.getUserIdIm())
        assertEquals("138", SaveDataHelper.getPhone())
        assertEquals("Ann", SaveDataHelper.getUserInfo()!!.nickname)
        // isMember = 1 in the saved bean reads back as true.
        assertTrue(SaveDataHelper.isMember())
        // An autoVoiceStatus of "1" combined with auto-play on reads as true. The next test shows
        // that "2" reads as false.
        assertTrue(SaveDataHelper.isAutoPlayWithVoice())
        assertEquals(1234L, SaveDataHelper.getShowDialogInvite())
    }

    @Test
    fun missingOrBrokenValuesReadAsDefaults() {
        // No user has been saved in this test, so the result is null, and membership reads as
        // false.
        assertNull(SaveDataHelper.getUserInfo())
        assertFalse(SaveDataHelper.isMember())
        // Text that is not valid JSON is written under the user-info key. Reading it gives null,
        // and no exception is thrown.
        MMKV.defaultMMKV().putString(KV_USER_INFO, "{broken")
        assertNull(SaveDataHelper.getUserInfo())
        SaveDataHelper.setAutoVoiceStatus("2")
        SaveDataHelper.setAutoPlay(true)
        // Even with auto-play turned on, a voice status of "2" reads as false.
        assertFalse(SaveDataHelper.isAutoPlayWithVoice())
    }

    @Test
    fun spUtilsKeepsEachSupportedTypeAcrossARestart() {
        val sp = SPUtils(app)
        sp.put("s", "text"); sp.put("i", 3); sp.put("l", 4L); sp.put("f", 1.5f); sp.put("b", false)
        // A Double is not among the kept types, and after the restart its key is absent.
        sp.put("d", 2.0)
        // Putting null after a value removes the key, so "gone" is not found after the restart.
        sp.put("gone", "x"); sp.put("gone", null)

        restart()

        val read = SPUtils(app)
        assertEquals("text", read.get("s", ""))
        // Here the type is written out explicitly, and Int reads back as 3.
        assertEquals(3, read.get<Int>("i", 0))
        assertEquals(4L, read.get("l", 0L))
        assertEquals(1.5f, read.get("f", 0f))
        assertEquals(false, read.get("b", true))
        assertFalse(read.containsKey("d"))
        assertFalse(read.containsKey("gone"))
    }
}
