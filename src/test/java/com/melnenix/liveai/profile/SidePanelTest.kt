/*
 * Exercises the chat side panel's identity, permanent memory and chat model settings, each reached
 * through openPanel and checked on the panel and on the server. The identity screen is built from
 * the intent the chat started. The model screen is opened for a result, and the panel shows the
 * new model only after finishInto hands that result back. Permanent memory is a switch on the
 * panel itself, and it asks through dialogs before buying and before turning off.
 */
package com.melnenix.liveai.profile

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.http.api.GetChatModelListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.ChatModelSelActivity
import com.melnenix.liveai.ui.activity.UserIdentitySettingsActivity
import com.melnenix.widget.view.SwitchButton
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The chat's side panel: my identity, permanent memory and the chat model. */
class SidePanelTest : ProfileTestBase() {

    /** The name, sex and identity the panel shows. */
    private fun identity(panel: View) = listOf(R.id.sbIdentitySettingsName, R.id.sbIdentitySettingsSex, R.id.sbIdentitySettingsContent).map { value(panel, it) }

    /** Fills the identity screen with [name], female and [setting], saves it and waits for the screen to close. */
    private fun saveWomanIdentity(screen: UserIdentitySettingsActivity, name: String, setting: String) {
        screen.findViewById<EditText>(R.id.edt_name).setText(name)
        screen.findViewById<View>(R.id.rb_sex_woman).performClick()
        screen.findViewById<EditText>(R.id.edt_setting).setText(setting)
        screen.findViewById<View>(R.id.tv_btn_submit).performClick()
        // The screen closes after saving, so isFinishing marks that the save went through and the
        // panel can be read.
        waitUntil { screen.isFinishing }
    }

    @Test
    fun savesMyIdentityAndShowsIt() {
        signIn("13800001231")
        val (chat, panel) = openPanel("1002")
        panel.findViewById<View>(R.id.sllBtnIdentitySettings).performClick()
        val intent = started(chat)!!
        assertEquals(UserIdentitySettingsActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(UserIdentitySettingsActivity::class.java, intent).setup().get()
        // The screen opens already filled with the name the panel shows.
        assertEquals(value(panel, R.id.sbIdentitySettingsName), screen.findViewById<EditText>(R.id.edt_name).text.toString())

        // The name has spaces around it, and the panel shows it trimmed.
        saveWomanIdentity(screen, " 阿明 ", "我是她的同学")
        assertEquals(listOf("阿明", "女", "我是她的同学"), identity(panel))
        // kept by the server: the next opening of the chat shows it too
        chat.finish()
        // A fresh chat and panel read the identity from the server, not from the first panel.
        val (_, reopened) = openPanel("1002")
        assertEquals(listOf("阿明", "女", "我是她的同学"), identity(reopened))
    }

    @Test
    fun anIdentitySavedAfterTheScreenTurnsStillReachesThePanel() {
        signIn("13800001239")
        val (chat, panel) = openPanel("1002")
        panel.findViewById<View>(R.id.sllBtnIdentitySettings).performClick()
        // recreate() rebuilds the screen before the save, as a rotation does, and the saved
        // identity must still reach the panel.
        val screen = Robolectric.buildActivity(UserIdentitySettingsActivity::class.java, started(chat)!!).setup().recreate().get()
        saveWomanIdentity(screen, "阿亮", "我是她的邻居")
        assertEquals(listOf("阿亮", "女", "我是她的邻居"), identity(panel))
    }

    @Test
    fun buysPermanentMemoryThenTurnsItOffAndOnAgain() {
        val account = "13800001232"
        signIn(account)
        // 150 candy covers the purchase: it costs 100 and leaves 50.
        server.setCandy(account, 150)
        val (_, panel) = openPanel("1003")
        val switch = panel.findViewById<SwitchButton>(R.id.switchPermanentMemory)
        assertFalse(switch.isChecked)

        switch.performClick()
        val buy = dialogWith(R.id.tv_ui_confirm)
        assertTrue(texts(buy.window!!.decorView).any { it.startsWith("是否开通永久记忆") })
        // The tap only opens the buy dialog; the switch stays off until the purchase succeeds.
        assertFalse(switch.isChecked)
        buy.findViewById<View>(R.id.tv_ui_confirm).performClick()
        waitUntil { switch.isChecked }
        // After buying, the server reports the feature both bought and on.
        assertEquals("1" to "1", character("1003").let { it.getMemoryPermBoughtValue() to it.getMemoryPermStatusValue() })
        assertEquals(50, server.candy(account))

        // Turning it off also asks first, so the switch stays on until the dialog is confirmed.
        switch.performClick()
        assertTrue(switch.isChecked)
        tapInDialog(R.id.tv_ui_confirm)
        waitUntil { !switch.isChecked }
        assertEquals("0", character("1003").getMemoryPermStatusValue())

        // Turning it back on shows no dialog and leaves the candy at 50, because it is already
        // bought.
        switch.performClick()
        waitUntil { character("1003").getMemoryPermStatusValue() == "1" }
        assertTrue(switch.isChecked)
        assertEquals(50, server.candy(account))
    }

    @Test
    fun switchesTheChatModelButNotToAMembersOnlyOne() {
        signIn("13800001233")
        // Character 1004 offers a members-only model, and this account is not a member.
        val (chat, panel) = openPanel("1004")
        panel.findViewById<View>(R.id.sbChatModelSel).performClick()
        val (models, request) = openForResult(chat, ChatModelSelActivity::class.java)
        val list = models.findViewById<RecyclerView>(R.id.rvList)

        // A row is selected through its srlParent, and confirm then sends the choice.
        rowWith(list, "会员模型").findViewById<View>(R.id.srlParent).performClick()
        models.findViewById<View>(R.id.tvBtnConfirm).performClick()
        waitUntil { lastToast() == "该模型为会员专享" }
        // After the members-only refusal the screen stays open for another choice.
        assertFalse(models.isFinishing)

        rowWith(list, "进阶模型").findViewById<View>(R.id.srlParent).performClick()
        models.findViewById<View>(R.id.tvBtnConfirm).performClick()
        waitUntil { models.isFinishing }
        // The server marks the chosen model with user_select 1.
        val chosen = call(GetChatModelListApi(), object : ResponseClass<HttpData<GetChatModelListApi.Bean>>() {})
            .getData()!!.first { it.user_select == 1 }
        assertEquals("进阶模型", chosen.name)
        // The panel and the saved model name change only once the result reaches the chat.
        finishInto(chat, models, request)
        assertEquals("进阶模型", value(panel, R.id.sbChatModelSel))
        assertEquals("进阶模型", SaveDataHelper.getChatModelName())
    }
}
