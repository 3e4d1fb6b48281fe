/*
 * Exercises the role-tag sheet the form opens from its tag list. The tests pick preset chips, add
 * and delete the user's own tags under the 自定义 header, and hit the limits of five tags and no
 * duplicates. openSheet taps a form row and waits for two TagAdapter lists. header finds the
 * single HeaderTagAdapter list, where own tags appear. Own tags are checked on the server with a
 * direct call. formTags reads the form's rows after a frame, so a confirmed sheet has been
 * applied.
 */
package com.melnenix.liveai.create

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.UserGetRoleTagsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.AiCreateActivity
import com.melnenix.liveai.ui.dialog.RoleTagsDialog
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The character's role tags: picked in the tags sheet, own tags added and deleted on the server. */
class CreateTagTest : CreateTestBase() {

    private fun openForm(): AiCreateActivity {
        val app = RuntimeEnvironment.getApplication()
        AiCreateActivity.startWithImage(app, "http://127.0.0.1:${server.port()}/files/x", null, "男", "", "动漫")
        return Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** Taps the form's tag row [position] and waits for the sheet's categories. */
    private fun openSheet(form: AiCreateActivity, position: Int): Dialog {
        clickRow(form.findViewById(R.id.rvTagList), position)
        val sheet = dialogWith(R.id.tv_btn_confirm)
        // Two chip lists must be present before the sheet counts as loaded.
        waitUntil { advance(16); listsOf<RoleTagsDialog.TagAdapter>(sheet.window!!.decorView).size == 2 }
        return sheet
    }

    private fun header(sheet: Dialog): RecyclerView = listsOf<RoleTagsDialog.HeaderTagAdapter>(sheet.window!!.decorView).single()

    private fun addOwnTag(sheet: Dialog, name: String) {
        // Tapping 自定义 opens an input dialog; its confirm sends the name.
        rowWith(header(sheet), "自定义").performClick()
        val input = dialogWith(R.id.tv_input_message)
        input.findViewById<EditText>(R.id.tv_input_message).setText(name)
        input.findViewById<View>(R.id.tv_ui_confirm).performClick()
    }

    /**
     * Reads the type-1 groups and takes the one named 自定义; single fails if it is missing or
     * repeated.
     */
    private fun ownTagsOnServer(): List<String?> =
        EasyHttp.post(null).api(UserGetRoleTagsApi().apply { type = "1" })
            .execute(object : ResponseClass<HttpData<UserGetRoleTagsApi.Bean>>() {})
            .getData()!!.single { it.name == "自定义" }.tags.orEmpty().map { it.name }

    private fun formTags(form: AiCreateActivity): List<String> {
        // One frame lets the form redraw its list after a sheet confirm or a delete.
        advance(16)
        return texts(form.findViewById<RecyclerView>(R.id.rvTagList))
    }

    @Test
    fun addsAndDeletesAnOwnTag() {
        signIn("13900001341")
        val form = openForm()
        val sheet = openSheet(form, 0)
        addOwnTag(sheet, "爱吃糖")
        // Waits until the new tag shows in the header before counting it.
        rowWith(header(sheet), "爱吃糖")
        // 1/5 is one picked tag out of five allowed.
        assertEquals("添加标签（1/5）", sheet.findViewById<TextView>(R.id.tv_title).text.toString())
        sheet.findViewById<View>(R.id.tv_btn_confirm).performClick()
        // The form lists the picked tags, then the 添加标签 entry.
        assertEquals(listOf("爱吃糖", "添加标签"), formTags(form))
        assertEquals(listOf("爱吃糖"), ownTagsOnServer())

        // The picked tag now sits at row 0, so the add entry is row 1.
        val again = openSheet(form, 1)
        rowWith(header(again), "爱吃糖").findViewById<View>(R.id.ivBtnDel).performClick()
        // The tag disappears from the header only after the delete has been handled, so the test
        // polls.
        waitUntil { advance(16); !texts(header(again)).contains("爱吃糖") }
        again.findViewById<View>(R.id.tv_btn_confirm).performClick()
        assertEquals(listOf("添加标签"), formTags(form))
        assertEquals(emptyList<String>(), ownTagsOnServer())
    }

    @Test
    fun refusesATagTwiceAndASixthTag() {
        signIn("13900001342")
        val form = openForm()
        val sheet = openSheet(form, 0)
        addOwnTag(sheet, "爱吃糖")
        rowWith(header(sheet), "爱吃糖")
        // The same name a second time is refused with a toast.
        addOwnTag(sheet, "爱吃糖")
        assertEquals("标签已存在", lastToast())

        val chips = listsOf<RoleTagsDialog.TagAdapter>(sheet.window!!.decorView)
        // Four presets plus the own tag fill all five places, hence 5/5.
        listOf("温柔", "高冷", "搞笑", "治愈").forEach { rowWith(chips[0], it).performClick() }
        assertEquals("添加标签（5/5）", sheet.findViewById<TextView>(R.id.tv_title).text.toString())
        // A sixth pick is refused, and confirming keeps the five already chosen.
        rowWith(chips[1], "学生").performClick()
        assertEquals("最多选择5个标签", lastToast())
        sheet.findViewById<View>(R.id.tv_btn_confirm).performClick()
        assertEquals(listOf("爱吃糖", "温柔", "高冷", "搞笑", "治愈"), formTags(form))
        assertEquals("5/5", form.findViewById<TextView>(R.id.tvTagNum).text.toString())

        // deleting on the form brings the add entry back
        rowWith(form.findViewById(R.id.rvTagList), "高冷").findViewById<View>(R.id.ivBtnDel).performClick()
        // With a place free, 添加标签 comes back at the end; the other tags keep their order.
        assertEquals(listOf("爱吃糖", "温柔", "搞笑", "治愈", "添加标签"), formTags(form))
        assertEquals("4/5", form.findViewById<TextView>(R.id.tvTagNum).text.toString())
    }

    @Test
    fun tappingACategoryRowOpensNothing() {
        signIn("13900001347")
        val sheet = openSheet(openForm(), 0)
        // position 0 is the header with the picked tags, 2 the second category
        clickRow(sheet.findViewById(R.id.rv_list), 2)
        // Tapping a category row leaves the header unchanged.
        assertEquals(listOf("自定义"), texts(header(sheet)))
        // No input dialog may open from that tap.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.tv_input_message) != null })
    }
}
