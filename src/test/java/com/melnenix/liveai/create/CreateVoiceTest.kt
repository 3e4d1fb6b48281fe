/*
 * Tests the voice screen the form opens for a result. It covers choosing a timbre, one choice at a
 * time with the choice marked on reopening, tabs splitting voices by sex, and confirming with
 * nothing chosen. openVoices only peeks at the started intent, so nextStartedActivityForResult,
 * called later in a test, still finds it. A result reaches the form only when the test passes it
 * through receiveResult.
 */
package com.melnenix.liveai.create

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.melnenix.liveai.ui.activity.AddSoundActivity
import com.melnenix.liveai.ui.activity.AiCreateActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The character's voice, picked from the server's timbres on the voice screen. */
class CreateVoiceTest : CreateTestBase() {

    private fun openForm(): AiCreateActivity {
        val app = RuntimeEnvironment.getApplication()
        AiCreateActivity.startWithImage(app, "http://127.0.0.1:${server.port()}/files/x", null, "男", "", "动漫")
        return Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun openVoices(form: AiCreateActivity): AddSoundActivity {
        form.findViewById<View>(R.id.flBtnAddSound).performClick()
        // Peeking leaves the intent queued for the nextStartedActivityForResult calls that follow.
        val asked = shadowOf(form).peekNextStartedActivityForResult()
        return Robolectric.buildActivity(AddSoundActivity::class.java, asked.intent).setup().get()
    }

    /**
     * A row counts as chosen when its iv_checked mark is visible.
     */
    private fun checked(row: View) = row.findViewById<View>(R.id.iv_checked).visibility == View.VISIBLE

    @Test
    fun picksAVoice() {
        signIn("13900001331")
        val form = openForm()
        pickVoice(form, "沉稳男声")
        assertEquals("沉稳男声", form.findViewById<TextView>(R.id.tvAddSound).text.toString())
        // 2/8 counts the image from startWithImage and the voice.
        assertEquals("创建（2/8）", form.findViewById<TextView>(R.id.tvBtnConfirm).text.toString())
    }

    @Test
    fun oneVoiceAtATimeAndTheChosenOneIsMarkedNextTime() {
        signIn("13900001332")
        val form = openForm()
        val voices = openVoices(form)
        val list = waitForList(voices)
        rowWith(list, "温柔女声").performClick()
        rowWith(list, "少年音").performClick()
        advance(16)
        // After two taps only the last one stays checked.
        assertEquals(listOf("少年音"), (0 until list.childCount).map { list.getChildAt(it) }.filter { checked(it) }
            .map { it.findViewById<TextView>(R.id.tv_name).text.toString() })
        voices.findViewById<View>(R.id.tv_btn_confirm).performClick()
        val asked = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(asked.intent, shadowOf(voices).resultCode, shadowOf(voices).resultIntent)
        assertEquals("少年音", form.findViewById<TextView>(R.id.tvAddSound).text.toString())

        val again = openVoices(form)
        val marked = waitForList(again)
        // Reopening the screen marks the voice the form currently holds.
        assertEquals(true, checked(rowWith(marked, "少年音")))
        assertEquals(false, checked(rowWith(marked, "温柔女声")))
    }

    @Test
    fun theTabsSplitTheVoicesBySex() {
        signIn("13900001333")
        val voices = openVoices(openForm())
        waitForList(voices)
        val tabs = voices.findViewById<RecyclerView>(R.id.rv_tab)
        assertEquals(listOf("全部", "男性", "女性"), texts(tabs))
        // Tab 2, 女性, must move the pager to page 2.
        clickRow(tabs, 2)
        assertEquals(2, voices.findViewById<ViewPager>(R.id.vp_pager).currentItem)
        // Each page is a fragment with its own rv_list; the women's page is the one with two rows
        // including 温柔女声.
        val page = voices.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rv_list) }
            .single { it.adapter?.itemCount == 2 && texts(it).contains("温柔女声") }
        assertEquals(listOf("温柔女声", "活泼女声"), (0 until page.childCount).map {
            page.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })
    }

    @Test
    fun confirmingWithNoVoiceChangesNothing() {
        signIn("13900001334")
        val form = openForm()
        val voices = openVoices(form)
        waitForList(voices)
        voices.findViewById<View>(R.id.tv_btn_confirm).performClick()
        val asked = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(asked.intent, shadowOf(voices).resultCode, shadowOf(voices).resultIntent)
        // Confirming with nothing chosen leaves the voice empty and the count at 1/8, the image
        // alone.
        assertEquals("", form.findViewById<TextView>(R.id.tvAddSound).text.toString())
        assertEquals("创建（1/8）", form.findViewById<TextView>(R.id.tvBtnConfirm).text.toString())
    }
}
