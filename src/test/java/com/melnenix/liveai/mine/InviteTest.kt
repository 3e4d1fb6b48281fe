/*
 * Follows an invite from both sides. A second account enters the first account's code on the
 * invitation-code screen opened from Settings. The first account then sees its code, an invited
 * count of 1, the invitee's nickname in the list, and a poster with the code and its images that
 * can be saved. Each screen is built from the intent the previous one started, and signIn switches
 * between the two accounts. Native graphics mode is set so the poster's images are actually drawn.
 */
package com.melnenix.liveai.mine

import android.Manifest
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import app.ui.helper.ConfigStore
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.EnterInvitationCodeActivity
import com.melnenix.liveai.ui.activity.InviteActivity
import com.melnenix.liveai.ui.activity.InviteListActivity
import com.melnenix.liveai.ui.activity.SettingActivity
import com.melnenix.liveai.ui.activity.ShareInviteActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Inviting friends: the code entered in Settings, the invite code and count, the list of those invited, and the poster. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InviteTest : AppTestBase() {

    @Test
    fun showsTheInvitedFriendsAndThePosterWithItsCode() {
        signIn("13800001601")
        // The inviter's code is read from the server's record of the first account before
        // switching accounts.
        val code = serverUser().inviteCode!!
        signIn("13800001602")
        // The nickname gives the invitee a name to look for later in the inviter's list.
        EasyHttp.post(null).api(UserUpdateApi().apply { nickname = "小红" }).execute(object : ResponseClass<HttpData<Any>>() {})
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.sb_setting_invitation_code).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(EnterInvitationCodeActivity::class.java.name, opened.component?.className)
        val enter = Robolectric.buildActivity(EnterInvitationCodeActivity::class.java, opened).setup().get()
        enter.findViewById<EditText>(R.id.et_code).setText(code)
        enter.findViewById<android.view.View>(R.id.tv_btn_submit).performClick()
        // The code screen finishes after the submit, which is the sign that the code was accepted.
        waitUntil { enter.isFinishing }
        // The bound code is read after a new sign-in, on a freshly built Settings screen.
        signIn("13800001602")
        assertTrue(texts(Robolectric.buildActivity(SettingActivity::class.java).setup().get()).contains(code))
        signIn("13800001601")

        val invite = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        assertEquals(code, invite.findViewById<TextView>(R.id.tvCode).text.toString())
        // Polled, because the total arrives with a request while the code is shown at once.
        waitUntil { invite.findViewById<TextView>(R.id.tvInviteTotal).text.toString() == "1" }

        invite.findViewById<android.view.View>(R.id.llBtnInviteTotal).performClick()
        val list = Robolectric.buildActivity(InviteListActivity::class.java, shadowOf(invite).nextStartedActivity).setup().get()
        waitUntil { texts(list).contains("小红") }

        // The poster's address comes with the configs the app loads at start.
        EasyHttp.post(null).api(GetConfigsApi().setKeys("海报")).execute(object : ResponseClass<HttpData<GetConfigsApi.Bean>>() {})
            .getData()!!.forEach { g -> g.data!!.forEach { ConfigStore.configMap[it.code!!] = it.value!! } }
        invite.findViewById<android.view.View>(R.id.tvBtnInvite).performClick()
        val poster = Robolectric.buildActivity(ShareInviteActivity::class.java, shadowOf(invite).nextStartedActivity).setup().get()
        assertTrue(poster.findViewById<TextView>(R.id.tv_code).text.startsWith("邀请码:$code"))
        // Both images load asynchronously, so each is polled until it has a drawable.
        waitUntil { poster.findViewById<ImageView>(R.id.iv_code).drawable != null }
        waitUntil { poster.findViewById<ImageView>(R.id.iv_image).drawable != null }

        // The permission is granted before the tap so the save can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        poster.findViewById<android.view.View>(R.id.stv_btn_save).performClick()
        waitUntil { lastToast() != null }
        assertEquals("已保存", lastToast())
    }
}
