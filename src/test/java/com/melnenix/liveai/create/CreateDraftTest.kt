/*
 * Drives the new-character form through its back-button exit and checks what a later form
 * restores. openForm starts the form from a given image URL and waits for its categories. leave
 * presses back, answers the draft dialog and waits for the form to finish. The first two tests
 * depend on that order: each form must be finishing before the next openForm reads the kept draft.
 * The last test opens an existing character with start instead of startWithImage and expects back
 * to close it with no question asked.
 */
package com.melnenix.liveai.create

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.AiCreateActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Leaving a new character's form: the draft kept on "保存并退出" fills the next form; "不保存" drops it. */
class CreateDraftTest : CreateTestBase() {

    private fun openForm(imageUrl: String): AiCreateActivity {
        val app = RuntimeEnvironment.getApplication()
        AiCreateActivity.startWithImage(app, imageUrl, null, "女", "描述", "水彩")
        // startWithImage only starts an intent on the application; Robolectric records it, and
        // building the activity from that recorded intent gives the form the same extras a real
        // start would.
        val form = Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Six rows in the category list marks the form's asynchronous load as done; fields set or
        // read earlier would race it.
        waitUntil { (form.findViewById<RecyclerView>(R.id.rvCategoryList).adapter?.itemCount ?: 0) == 6 }
        return form
    }

    /** Presses back and answers the draft question with the button showing [answer]. */
    private fun leave(form: AiCreateActivity, answer: String) {
        form.onBackPressed()
        val ask = dialogWith(R.id.tv_ui_confirm)
        assertTrue(texts(ask.window!!.decorView).contains("是否存为草稿"))
        // single fails unless exactly one of the two buttons shows answer, so a changed label
        // breaks the test instead of pressing the wrong button.
        val button = listOf(R.id.tv_ui_confirm, R.id.tv_ui_cancel).map { ask.findViewById<TextView>(it) }
            .single { it.text.toString() == answer }
        button.performClick()
        // Waiting for the finish means the chosen answer has been fully handled before the caller
        // opens another form.
        waitUntil { form.isFinishing }
    }

    @Test
    fun aDraftSavedOnBackComesBack() {
        signIn("13900001321")
        val form = openForm("http://127.0.0.1:${server.port()}/files/first")
        form.findViewById<EditText>(R.id.edtName).setText("草稿名")
        form.findViewById<EditText>(R.id.edtOpenRemark).setText("草稿开场白")
        clickRow(form.findViewById(R.id.rvCategoryList), 1)
        pickVoice(form, "活泼女声")
        leave(form, "保存并退出")

        // The second form opens with a different image URL and still gets the name, remark and
        // voice back, so the draft is not tied to the image.
        val again = openForm("http://127.0.0.1:${server.port()}/files/second")
        assertEquals("草稿名", again.findViewById<EditText>(R.id.edtName).text.toString())
        assertEquals("草稿开场白", again.findViewById<EditText>(R.id.edtOpenRemark).text.toString())
        // 草稿开场白 is five characters against a limit of 100, hence 5/100.
        assertEquals("5/100", again.findViewById<TextView>(R.id.tvOpenRemarkNum).text.toString())
        // name, category, opening remark and voice
        waitUntil { again.findViewById<TextView>(R.id.tvBtnConfirm).text.toString() == "创建（5/8）" }
        val voice = again.findViewById<TextView>(R.id.tvAddSound)
        // The voice name fills in after the form shows, so the test waits for non-empty text
        // before comparing.
        waitUntil { voice.text.isNotEmpty() }
        assertEquals("活泼女声", voice.text.toString())
    }

    @Test
    fun notSavingDropsTheDraft() {
        signIn("13900001322")
        val form = openForm("http://127.0.0.1:${server.port()}/files/first")
        form.findViewById<EditText>(R.id.edtName).setText("不要了")
        // The first exit keeps a draft named 不要了; the second form opens with it, and declining
        // there must remove it.
        leave(form, "保存并退出")
        val second = openForm("http://127.0.0.1:${server.port()}/files/first")
        leave(second, "不保存")
        // Checks both the stored draft and a third form, whose name field must come up empty.
        assertNull(SaveDataHelper.getDraftCreateAiInfo())
        assertEquals("", openForm("http://127.0.0.1:${server.port()}/files/first").findViewById<EditText>(R.id.edtName).text.toString())
    }

    @Test
    fun leavingAnEditAsksNothing() {
        signIn("13900001323")
        val app = RuntimeEnvironment.getApplication()
        // start with an id opens the form on an existing character rather than on a new image.
        AiCreateActivity.start(app, "1")
        val form = Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        form.onBackPressed()
        assertTrue(form.isFinishing)
        // A visible dialog holding tv_ui_confirm would be the draft question; none may be showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<android.view.View>(R.id.tv_ui_confirm) != null })
    }
}
