package com.melnenix.liveai.mine

import android.Manifest
import android.widget.ImageView
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.InviteActivity
import com.melnenix.liveai.ui.activity.InviteListActivity
import com.melnenix.liveai.ui.activity.ShareInviteActivity
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Inviting friends: the invite code and count, the list of those invited, and the poster. */
class InviteTest : AppTestBase() {

    @Test
    fun showsTheInvitedFriendsAndThePosterWithItsCode() {
        signIn("13800001601")
        val code = serverUser().inviteCode!!
        signIn("13800001602")
        EasyHttp.post(null).api(UserUpdateApi().apply { nickname = "小红"; inviteCode = code })
            .execute(object : ResponseClass<HttpData<Any>>() {})
        signIn("13800001601")

        val invite = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        assertEquals(code, invite.findViewById<TextView>(R.id.tvCode).text.toString())
        waitUntil { invite.findViewById<TextView>(R.id.tvInviteTotal).text.toString() == "1" }

        invite.findViewById<android.view.View>(R.id.llBtnInviteTotal).performClick()
        val list = Robolectric.buildActivity(InviteListActivity::class.java, shadowOf(invite).nextStartedActivity).setup().get()
        waitUntil { texts(list).contains("小红") }

        invite.findViewById<android.view.View>(R.id.tvBtnInvite).performClick()
        val poster = Robolectric.buildActivity(ShareInviteActivity::class.java, shadowOf(invite).nextStartedActivity).setup().get()
        assertTrue(poster.findViewById<TextView>(R.id.tv_code).text.startsWith("邀请码:$code"))
        waitUntil { poster.findViewById<ImageView>(R.id.iv_code).drawable != null }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        poster.findViewById<android.view.View>(R.id.stv_btn_save).performClick()
        waitUntil { lastToast() != null }
        assertEquals("已保存", lastToast())
    }
}
