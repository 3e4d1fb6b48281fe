/*
 * Checks the feedback screen reached from Settings and the cases it refuses, reading its toasts
 * and the feedback the test server recorded. The question types arrive from the server into a
 * RecyclerView, so questionTypes waits for them and lays the list out by hand to get tappable
 * rows. A type is sent as its position counted from 1, together with its name.
 */
package com.melnenix.liveai.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.ui.activity.FeedbackActivity
import com.melnenix.liveai.ui.activity.SettingActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Feedback from Settings: one question type from the server's list, a description and a contact. */
class FeedbackTest : AppTestBase() {

    @Test
    fun feedbackFromSettingsReachesTheServer() {
        signIn("13800001409")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.sb_setting_feedback).performClick()
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, next.component?.className)

        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, next).setup().get()
        val types = questionTypes(feedback)
        // The four types in the server's order, each row showing a single text.
        assertEquals(listOf("功能异常", "体验问题", "内容问题", "其他"), types.map { texts(it).single() })
        types[1].performClick()
        feedback.findViewById<EditText>(R.id.edtContent).setText("发送后没有回复")
        feedback.findViewById<EditText>(R.id.edtContact).setText("qq 12345")
        // The counter shows the description's length: 7 characters for the text above, out of 200.
        assertEquals("7/200", feedback.findViewById<TextView>(R.id.tvContentNum).text.toString())
        feedback.findViewById<View>(R.id.tvBtnSubmit).performClick()
        waitUntil { feedback.isFinishing }

        // single() also proves that exactly one feedback was recorded.
        val sent = server.feedback("13800001409").single()
        // Row index 1 goes out as type "2" with its name.
        assertEquals(listOf("2", "体验问题", "发送后没有回复", "qq 12345"),
            listOf(sent["type"], sent["typeName"], sent["content"], sent["contact"]))
        assertEquals("感谢你的反馈", toastText())
    }

    @Test
    fun feedbackWithoutTypeOrContentIsNotSent() {
        signIn("13800001410")
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val submit = feedback.findViewById<View>(R.id.tvBtnSubmit)
        feedback.findViewById<EditText>(R.id.edtContent).setText("内容")
        submit.performClick()
        // Content without a chosen type is refused with this toast.
        assertEquals("请选择问题类型", toastText())

        questionTypes(feedback)[0].performClick()
        // Content made only of spaces counts as empty.
        feedback.findViewById<EditText>(R.id.edtContent).setText("   ")
        submit.performClick()
        assertEquals("请输入反馈内容", toastText())

        // One type at a time: choosing another replaces the first.
        questionTypes(feedback)[3].performClick()
        feedback.findViewById<EditText>(R.id.edtContent).setText("其他问题")
        submit.performClick()
        waitUntil { feedback.isFinishing }
        // Row index 3 goes out as type "4", and only that one feedback was recorded.
        assertEquals(listOf("4"), server.feedback("13800001410").map { it["type"] })
    }

    /** The question-type rows once the server's list has arrived, laid out as before each tap. */
    private fun questionTypes(activity: FeedbackActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_questions_list)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // With no window to lay the list out, it is measured at 1080 wide and up to 1920 high so
        // it has child rows to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        assertTrue(list.childCount > 0)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The toast's text sits in its own view, so it is read from that view's texts; null when no
     * toast has been shown.
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.let { texts(it).joinToString() }
}
