package com.melnenix.liveai.mine

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.PersonalDataActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The personal data screen: the name, signature and a picked avatar reach the server. */
class PersonalDataTest : AppTestBase() {

    @Test
    fun savesNameSignatureAndPickedAvatar() {
        signIn("13800001101")
        val screen = Robolectric.buildActivity(PersonalDataActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.edt_name)
        assertEquals(serverUser().nickname, name.text.toString())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        screen.findViewById<android.view.View>(R.id.fl_avatar).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ImageSelectActivity::class.java.name, pick.intent.component?.className)
        val image = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("imageList", arrayListOf(image.path)))
        waitUntil { shownImage(screen.findViewById(R.id.ivAvatar))?.contains("/files/") == true }

        name.setText(" 小明 ")
        screen.findViewById<EditText>(R.id.edt_personality_signature).setText("今天也要开心")
        screen.findViewById<android.view.View>(R.id.tv_btn_submit).performClick()
        waitUntil { screen.isFinishing }

        val user = serverUser()
        assertEquals("小明", user.nickname)
        assertEquals("今天也要开心", user.signature)
        assertTrue(user.avatar!!.startsWith("http://127.0.0.1:${server.port()}/files/"))
        assertEquals("保存成功", lastToast())
    }

    @Test
    fun emptyNameIsRefusedWithoutARequest() {
        signIn("13800001102")
        val before = serverUser().nickname
        val screen = Robolectric.buildActivity(PersonalDataActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.edt_name).setText("   ")
        screen.findViewById<android.view.View>(R.id.tv_btn_submit).performClick()
        waitUntil { lastToast() == "请输入昵称" }
        assertFalse(screen.isFinishing)
        assertEquals(before, serverUser().nickname)
    }
}

/** The profile as the server keeps it, read with the signed-in token. */
internal fun serverUser(): UserInfoApi.Bean =
    EasyHttp.post(null).api(UserInfoApi()).execute(object : ResponseClass<HttpData<UserInfoApi.Bean>>() {}).getData()!!

/** The text of the latest toast (Toaster shows it in a styled view). */
internal fun AppTestBase.lastToast(): String? =
    ShadowToast.getLatestToast()?.let { t -> t.view?.let { texts(it).joinToString(" ") } ?: ShadowToast.getTextOfLatestToast()?.toString() }

/** The address of the image Glide last loaded into this view, or null. */
internal fun shownImage(view: android.view.View): String? =
    view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)?.toString()?.substringAfter("[model=")?.substringBefore(",")

/** Touches the screen at the middle of [view], as a finger does: whatever control lies there takes the tap. */
internal fun touch(view: android.view.View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
        view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
    }
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

/** Taps the view with this id in the dialog. */
internal fun Dialog.tap(id: Int) = findViewById<android.view.View>(id).performClick()

/** Creates a character owned by the signed-in user through the create call; returns its id. */
internal fun createCharacter(name: String): String =
    EasyHttp.post(null).api(com.melnenix.liveai.http.api.AiCreateApi().apply { this.name = name })
        .execute(object : ResponseClass<HttpData<com.melnenix.liveai.http.api.AiCreateApi.Bean>>() {}).getData()!!.id!!
