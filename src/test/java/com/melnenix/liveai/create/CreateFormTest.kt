/*
 * Runs the character form end to end against the test server. It covers a new character filled and
 * submitted, an existing one edited, an empty form refused, text-length limits, and an unknown id
 * closing the edit form. Setup and checks use the app's own API classes run synchronously with
 * execute, so assertions read what the server stored, not what the form shows. openNewForm first
 * asks the server for a generated image, so the form starts from a real file URL. submit taps
 * create, confirms the dialog and waits until the form finishes.
 */
package com.melnenix.liveai.create

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.AiCreateApi
import com.melnenix.liveai.http.api.TextToPhotoApi
import com.melnenix.liveai.http.api.UserGetRoleTagsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.AiCreateActivity
import com.melnenix.liveai.ui.dialog.RoleTagsDialog
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The character form: a new character submitted, one edited, and the rules the submit rests on. */
class CreateFormTest : CreateTestBase() {

    /** The form as the image step opens it, with an image the server made. */
    private fun openNewForm(): AiCreateActivity {
        // execute blocks and returns the parsed HttpData; the !! on the next call fails the test
        // if the server sent no image URL.
        val image: HttpData<TextToPhotoApi.Bean> = EasyHttp.post(null).api(TextToPhotoApi().setPrompt("表单配图"))
            .execute(object : ResponseClass<HttpData<TextToPhotoApi.Bean>>() {})
        val app = RuntimeEnvironment.getApplication()
        AiCreateActivity.startWithImage(app, image.getData()!!.imageUrls!![0], null, "男", "表单配图", "动漫")
        val form = Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { (form.findViewById<RecyclerView>(R.id.rvCategoryList).adapter?.itemCount ?: 0) == 6 }
        return form
    }

    private fun type(form: AiCreateActivity, id: Int, text: String) = form.findViewById<EditText>(id).setText(text)

    private fun submit(form: AiCreateActivity) {
        form.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // Tapping create only opens a confirmation dialog; the request goes out from its confirm
        // button.
        dialogWith(R.id.tv_ui_confirm).findViewById<View>(R.id.tv_ui_confirm).performClick()
        // Each check advances the main looper by 100 ms, so delayed work posted on it, including
        // the finish, gets to run.
        waitUntil { advance(100); form.isFinishing }
    }

    @Test
    fun submitsANewCharacterThatShowsInMyList() {
        signIn("13900001311")
        val form = openNewForm()
        type(form, R.id.edtName, "小雨")
        type(form, R.id.edtIntroduction, "爱笑的学生")
        type(form, R.id.edtSettings, "性格开朗")
        type(form, R.id.edtOpenRemark, "你好呀")
        // Tag row 0 is the add entry, which opens the tags sheet waited for next.
        clickRow(form.findViewById(R.id.rvCategoryList), 0)
        clickRow(form.findViewById(R.id.rvTagList), 0)
        val tags = dialogWith(R.id.tv_btn_confirm)
        var chips: List<RecyclerView> = emptyList()
        // The sheet's chip lists exist only after layout, so each try advances a frame and
        // searches again; chips[0] is the first one found.
        waitUntil { advance(16); chips = listsOf<RoleTagsDialog.TagAdapter>(tags.window!!.decorView); chips.isNotEmpty() }
        rowWith(chips[0], "温柔").performClick()
        tags.findViewById<View>(R.id.tv_btn_confirm).performClick()
        pickVoice(form, "沉稳男声")
        // Eight items count towards the total: name, introduction, settings, opening remark,
        // category, role tag, voice, and the image the form opened with, giving 8/8.
        assertEquals("创建（8/8）", form.findViewById<TextView>(R.id.tvBtnConfirm).text.toString())

        submit(form)

        assertEquals("智能体创建成功", lastToast())
        val mine = myCharacters().single()
        assertEquals("小雨", mine.nickname)
        assertEquals("你好呀", mine.openRemark)
        // Category row 0 is expected to be stored as the tag 恋爱, and the voice 沉稳男声 as timbreId 3.
        assertEquals(listOf("恋爱"), mine.tags)
        assertEquals(listOf("温柔"), mine.roleTags?.map { it.name })
        assertEquals("3", mine.timbreId)
        assertTrue(mine.bgImage!!.startsWith("http://127.0.0.1:${server.port()}/files/"))
        // With no crop, the one uploaded image is expected as both background and head image.
        assertEquals(mine.bgImage, mine.headImage)
        // A successful create leaves no draft behind.
        assertNull(SaveDataHelper.getDraftCreateAiInfo())
    }

    @Test
    fun editsACharacterWithoutUploadingItsImageAgain() {
        signIn("13900001312")
        // Flattens every type-1 tag group and takes the id of 医生, which the created character will
        // carry as its role tag.
        val tagId = EasyHttp.post(null).api(UserGetRoleTagsApi().apply { type = "1" })
            .execute(object : ResponseClass<HttpData<UserGetRoleTagsApi.Bean>>() {})
            .getData()!!.flatMap { it.tags.orEmpty() }.first { it.name == "医生" }.id
        // Creates the character through the API, so the form opens an existing record instead of
        // building one.
        EasyHttp.post(null).api(AiCreateApi().apply {
            name = "旧名字"; introduction = "简介"; settings = "设定"; openRemark = "开场白"; timbreId = "1"
            tags = "校园"; tagIds = "3"; roleTagIds = tagId; authStatus = "0"
        }).execute(object : ResponseClass<HttpData<AiCreateApi.Bean>>() {})
        val before = myCharacters().single()

        val app = RuntimeEnvironment.getApplication()
        AiCreateActivity.start(app, before.id)
        val form = Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val button = form.findViewById<TextView>(R.id.tvBtnConfirm)
        // In edit mode the button reads 确定 rather than 创建, and the count is 8/8 because every
        // field came from the server.
        waitUntil { button.text.toString() == "确定（8/8）" }
        assertEquals("编辑智能体", form.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("旧名字", form.findViewById<EditText>(R.id.edtName).text.toString())
        // The stored authStatus "0" is shown as 公开可聊.
        assertEquals("公开可聊", form.findViewById<TextView>(R.id.tvSettingAuthStatus).text.toString())

        type(form, R.id.edtName, "新名字")
        submit(form)

        assertEquals("智能体修改成功", lastToast())
        val after = myCharacters().single()
        assertEquals("新名字", after.nickname)
        assertEquals(listOf("校园"), after.tags)
        assertEquals(listOf("医生"), after.roleTags?.map { it.name })
        assertEquals("0", after.authStatus)
        // An unchanged bgImage shows the edit kept the existing image instead of uploading it
        // again.
        assertEquals(before.bgImage, after.bgImage)
    }

    @Test
    fun listsEveryMissingFieldAndSendsNothing() {
        signIn("13900001313")
        val form = openNewForm()
        // A name of three spaces counts as missing, so 名字 still heads the list below.
        type(form, R.id.edtName, "   ")
        form.findViewById<View>(R.id.tvBtnConfirm).performClick()
        // All seven missing items are listed, joined with 、. The image is not among them because
        // the form opened with one.
        assertEquals("请补充 名字、简介、人物分类、人物标签、角色设定、开场白、角色音色", lastToast())
        assertFalse(form.isFinishing)
        // A refused submit sends nothing, so the server list stays empty.
        assertTrue(myCharacters().isEmpty())
    }

    @Test
    fun limitsTheNameAndTakesTextLimitsFromTheDictionary() {
        signIn("13900001314")
        val form = openNewForm()
        type(form, R.id.edtName, "一二三四五六七八九")
        // Nine characters are cut to the first seven, so the counter shows 7/7.
        assertEquals("一二三四五六七", form.findViewById<EditText>(R.id.edtName).text.toString())
        assertEquals("7/7", form.findViewById<TextView>(R.id.tvNameNum).text.toString())
        // the server's dictionary allows 200 characters of introduction, not the built-in 5000
        assertEquals("0/200", form.findViewById<TextView>(R.id.tvIntroductionNum).text.toString())
        // Typing 201 characters leaves 200, the limit the dictionary set.
        type(form, R.id.edtIntroduction, "字".repeat(201))
        assertEquals(200, form.findViewById<EditText>(R.id.edtIntroduction).text.length)
    }

    @Test
    fun anUnknownCharacterClosesTheEditForm() {
        signIn("13900001315")
        val app = RuntimeEnvironment.getApplication()
        // An id the server does not know makes the edit form close itself.
        AiCreateActivity.start(app, "999999")
        val form = Robolectric.buildActivity(AiCreateActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil { form.isFinishing }
    }
}
