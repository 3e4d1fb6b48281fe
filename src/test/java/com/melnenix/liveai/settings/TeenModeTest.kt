/*
 * Drives teen mode through its screens under Robolectric. TeenModeActivity shows the current state
 * and opens PasswordTeenModeActivity, which takes four digits, and SaveDataHelper.isUserModelType2
 * reports the saved result. The first test turns the mode on and then off with the same digits,
 * checking each screen's texts, which screens finish and the toast each time. The second sets the
 * password through the API directly, types other digits, and checks that the screen stays open
 * with its boxes emptied. The helpers work as a user sees the screen: type writes into the
 * layout's hidden input, and toastText reads the latest toast's own view.
 */
package com.melnenix.liveai.settings

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.UpdateTeenagersPasswordApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.PasswordTeenModeActivity
import com.melnenix.liveai.ui.activity.TeenModeActivity
import com.melnenix.liveai.widget.passwordlayout.PassWordLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.zhike.naitangai.R

/** Teen mode: the four digits typed turn it on, the same four turn it off, others are refused. */
class TeenModeTest : AppTestBase() {

    @Test
    fun turnedOnWithAPasswordAndOffWithTheSame() {
        signIn("13800001404")
        val teen = Robolectric.buildActivity(TeenModeActivity::class.java).setup().get()
        assertTrue(texts(teen).containsAll(listOf("青少年模式未开启", "开启青少年模式")))
        teen.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // Robolectric only records the started intent and does not launch it, so the next step
        // builds the password screen itself.
        assertEquals(PasswordTeenModeActivity::class.java.name, shadowOf(teen).nextStartedActivity.component?.className)

        val on = Robolectric.buildActivity(PasswordTeenModeActivity::class.java).setup().get()
        assertTrue(texts(on).contains("设置青少年模式密码"))
        type(on, "1234")
        // Entering four digits sends a request, and the screen finishes only after the answer, so
        // this polls instead of asserting at once.
        waitUntil { on.isFinishing }
        // Turning the mode on also finishes the TeenModeActivity that led here, not just the
        // password screen.
        assertTrue(teen.isFinishing)
        assertTrue(SaveDataHelper.isUserModelType2())
        assertEquals("青少年模式已开启", toastText())

        // The first TeenModeActivity has finished, so a fresh one is built to read the "on" texts.
        val teenOn = Robolectric.buildActivity(TeenModeActivity::class.java).setup().get()
        assertTrue(texts(teenOn).containsAll(listOf("青少年模式已开启", "关闭青少年模式")))
        // The same activity class now shows the "enter password to turn off" title, chosen from
        // the saved state.
        val off = Robolectric.buildActivity(PasswordTeenModeActivity::class.java).setup().get()
        assertTrue(texts(off).contains("输入密码关闭青少年模式"))
        type(off, "1234")
        waitUntil { off.isFinishing }
        assertFalse(SaveDataHelper.isUserModelType2())
        assertEquals("青少年模式已关闭", toastText())
    }

    @Test
    fun wrongPasswordIsRefusedAndCleared() {
        signIn("13800001405")
        // Sets the teen password on the server directly, skipping the screens used in the first
        // test.
        EasyHttp.post(null).api(UpdateTeenagersPasswordApi().setNewTeenagersPassword("1234"))
            .execute(object : ResponseClass<HttpData<Any>>() {})
        // The account signs in again after the password is set; the check at the end expects teen
        // mode to be on.
        signIn("13800001405")
        val off = Robolectric.buildActivity(PasswordTeenModeActivity::class.java).setup().get()
        type(off, "9999")
        // A refusal keeps the screen open, so the wait is on the error toast instead of on
        // finishing.
        waitUntil { toastText() == "密码错误" }

        assertFalse(off.isFinishing)
        // An empty code means the boxes were cleared, ready for another try.
        assertEquals("", off.findViewById<PassWordLayout>(R.id.passLayout).code)
        assertTrue(SaveDataHelper.isUserModelType2())
    }

    /** Types [digits] into the password boxes, as the keyboard does into their hidden input. */
    private fun type(activity: PasswordTeenModeActivity, digits: String) {
        val layout = activity.findViewById<ViewGroup>(R.id.passLayout)
        // single() throws if the layout holds no EditText or more than one, so a layout change
        // fails here and not later.
        val input = (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<EditText>().single()
        input.setText(digits)
    }

    /**
     * Null when no toast has been shown; otherwise all texts of the toast's custom view joined
     * with ", ".
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }
}
