/*
 * Shows the user's invite page: the cached invite code, the reward and rule text from AppConfig,
 * and the number of people invited, read from the server. Taps copy the code, open the invited
 * list or open the share poster. The screen has no start helper in the shown code and is opened by
 * class.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.UserInviteListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.util.ClipboardHelper
import app.ui.helper.AppConfig

/**
 * Invite friends: the user's invite code to copy, the reward and rules, the number invited (opens
 * [InviteListActivity]) and the invite poster ([ShareInviteActivity]).
 */
class InviteActivity : AppActivity() {

    private val tvCode: TextView? by lazy { findViewById(R.id.tvCode) }
    private val tvInviteTotal: TextView? by lazy { findViewById(R.id.tvInviteTotal) }
    private val tvShareRule: TextView? by lazy { findViewById(R.id.tvShareRule) }

    override fun getLayoutId(): Int = R.layout.invite_activity

    override fun initView() {
        setOnClickListener(R.id.llBtnCode, R.id.llBtnInviteTotal, R.id.tvBtnInvite)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The code comes from the locally cached user info; it is blank when no user is cached.
        tvCode?.text = SaveDataHelper.getUserInfo()?.inviteCode
        tvShareRule?.text = "每成功邀请一位好友，奖励${AppConfig.getInviteReward()}个糖果\n" +
            AppConfig.inviteTexts().joinToString("\n")
        getInviteTotal()
    }

    /**
     * Asks for page 1 with a page size of 1 only to read the total count, keeping the reply as
     * small as possible.
     */
    private fun getInviteTotal() {
        EasyHttp.post(this)
            .api(UserInviteListApi().apply {
                pageNum = 1
                pageSize = 1
            })
            .request(object : HttpCallbackProxy<HttpData<UserInviteListApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<UserInviteListApi.Bean>) {
                    // A missing total shows as 0.
                    tvInviteTotal?.text = (result.data?.total ?: 0).toString()
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Copies whatever the code view currently shows, which is the cached invite code.
            R.id.llBtnCode -> ClipboardHelper.copyToClipboard(this, tvCode?.text?.toString())

            R.id.llBtnInviteTotal -> startActivity(InviteListActivity::class.java)

            R.id.tvBtnInvite -> ShareInviteActivity.start(this)
        }
    }
}
