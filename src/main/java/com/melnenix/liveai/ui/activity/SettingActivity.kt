/*
 * Shows the settings screen and sends each settings row to its target screen, an in-app browser
 * page or a logout confirmation. initView registers one click handler for every row and may hide
 * the account row, while initData fills the invitation code and authentication status from the
 * saved user info. onClick either picks an Activity class to start at its end or handles the row
 * itself. onResume reruns initData once after the shared isChange flag is raised. When an
 * agreement URL is empty, getConfig requests the agreement config and merges its code/value pairs
 * into ConfigStore.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.view.View
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.BrowserActivity
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.widget.layout.SettingBar
import app.ui.helper.AppConfig
import app.ui.helper.ConfigStore
import base.BaseDialog as DialogView

class SettingActivity : AppActivity() {

    companion object {
        /**
         * The flag lives in the companion object, so code outside this instance can set it.
         * onResume clears it after one reload, so each time it is set causes exactly one refresh.
         */
        var isChange: Boolean = false // 为 true 时在 onResume 中重新加载数据
    }

    private val accountManagementView : SettingBar? by lazy { findViewById(R.id.sb_setting_account_management) } // 账户管理
    private val authenticationView : SettingBar? by lazy { findViewById(R.id.sb_setting_authentication) } // 实名认证
    private val invitationCodeView : SettingBar? by lazy { findViewById(R.id.sb_setting_invitation_code) } // 邀请码
    private val teenModeView : SettingBar? by lazy { findViewById(R.id.sb_setting_teen_mode) } // 青少年模式
    private val feedbackView : SettingBar? by lazy { findViewById(R.id.sb_setting_feedback) } // 反馈
    private val aboutView : SettingBar? by lazy { findViewById(R.id.sb_setting_about) } // 关于我们
    private val privacyAgreementView : SettingBar? by lazy { findViewById(R.id.sb_setting_privacy_agreement) } // 隐私政策
    private val agreementView : SettingBar? by lazy { findViewById(R.id.sb_setting_agreement) } // 用户协议

    /**
     * onClick reads this cached code to decide whether the invitation row opens the entry screen.
     * It starts empty and becomes null when no user info is saved.
     */
    private var invitationCode: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.setting_activity
    }


    override fun initView() {
        // 点击事件
        setOnClickListener(
            R.id.sb_setting_account_management,
            R.id.sb_setting_authentication,
            R.id.sb_setting_invitation_code,
            R.id.sb_setting_teen_mode,
            R.id.sb_setting_feedback,
            R.id.sb_setting_about,
            R.id.sb_setting_privacy_agreement,
            R.id.sb_setting_agreement,
            R.id.sb_setting_setting_exit
        )

        // 控制账户管理项是否显示
        if (AppConfig.isHideAccountManagement()) accountManagementView?.visibility = View.GONE
    }

    /**
     * This can run again from onResume. When the code is empty, the row's text and icon are left
     * as they were, not reset.
     */
    override fun initData() {
        val userInfo = SaveDataHelper.getUserInfo()
        invitationCode = userInfo?.invitationCode // 初始化邀请码

        // 如果邀请码存在且不为空，显示邀请码并清除右侧图标
        if (!invitationCode.isNullOrEmpty()) {
            invitationCodeView?.setRightText(invitationCode)
            invitationCodeView?.setRightIcon(null)
        }

        // 设置认证状态
        val isAuthenticated = userInfo?.authStatus == 1
        // Only an authStatus of exactly 1 counts as authenticated. Any other value, or missing
        // user info, shows the off text.
        authenticationView?.setRightText(if (isAuthenticated) R.string.authentication_on else R.string.authentication_off)
    }

    override fun onClick(view: View) {
        // Rows that open a plain Activity only set this class, and the single startActivity at the
        // end launches it. Rows handled inline leave it null.
        var c: Class<out Activity>? = null
        when (view.id) {
            R.id.sb_setting_account_management -> {
                c = AccountManagementActivity::class.java
            }
            R.id.sb_setting_authentication -> {
                c = AuthenticationActivity::class.java
            }
            R.id.sb_setting_invitation_code -> {
                // 如果邀请码为空，才跳转到输入邀请码页面
                if (invitationCode.isNullOrEmpty()) {
                    // This screen opens only while no code is known. An empty result changes
                    // nothing. A non-empty result is stored in invitationCode, so later taps on
                    // this row do nothing.
                    EnterInvitationCodeActivity.start(this, "1") { result ->
                        if (result.isNotEmpty()) {
                            invitationCode = result // 更新邀请码
                            invitationCodeView?.setRightText(result) // 更新右侧文本
                            invitationCodeView?.setRightIcon(null) // 清除右侧图标
                        }
                    }
                }
            }
            R.id.sb_setting_teen_mode -> {
                c = TeenModeActivity::class.java
            }
            R.id.sb_setting_feedback -> {
                FeedbackActivity.start(this)
            }
            R.id.sb_setting_about -> {
                c = AboutActivity::class.java
            }
            R.id.sb_setting_agreement -> { // 用户协议
                // With no URL yet, the tap shows a notice, requests the agreement config and
                // returns without opening the browser. Nothing reopens the page automatically, so
                // the user has to tap again.
                if (AppConfig.getUserAgreementUrl().isEmpty()) {
                    toast("暂无数据")
                    getConfig("系统协议") // 刷新接口
                    return
                }
                BrowserActivity.start(this, AppConfig.getUserAgreementUrl(), "用户协议")
            }
            R.id.sb_setting_privacy_agreement -> { // 隐私政策
                if (AppConfig.getPrivacyAgreementUrl().isEmpty()) {
                    toast("暂无数据")
                    getConfig("系统协议") // 刷新接口
                    return
                }
                BrowserActivity.start(this, AppConfig.getPrivacyAgreementUrl(), "隐私政策")
            }
            R.id.sb_setting_setting_exit -> { // 退出登录
                MessageDialog.MessageDialogBuilder(this).applyDefaults()
                    .setTitle("是否确定退出登录")
                    .setCancelText("")
                    .setListener(object : MessageDialog.MessageDialogListener {
                        // Only confirmation is handled here, and confirming starts the logout.
                        override fun onConfirm(dialog: DialogView?) {
                            LoginUtils.logoutAndRedirect(this@SettingActivity)
                        }
                    })
                    .show()
            }
        }

        // 判断跳转的 Activity 是否为空
        if (c != null) {
            startActivity(c)
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: isChange is true on returning here, so initData refreshes both rows and the
        // flag goes back to false. The next resume skips the reload.
        if (isChange) {
            initData()
            isChange = false
        }
    }

    /**
     * 获取配置信息
     */
    private fun getConfig(search: String) {
        // The request and its callback proxy are both given this activity.
        EasyHttp.post(this)
            .api(GetConfigsApi().apply { keys = search })
            .request(object : HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                    // A response that is not a success leaves the config map and the saved start
                    // page unchanged.
                    if (result.isSuccess()) {
                        // 保存数据
                        result.data?.forEach { configBean ->
                            configBean.data?.forEach { config ->
                                ConfigStore.getConfigMap()[config?.code.toString()] = config?.value.toString()
                            }
                        }
                        // After the merge, the start page from AppConfig is saved through
                        // SaveDataHelper.
                        SaveDataHelper.setStartPage(AppConfig.getStartPage())
                    }
                }
            })
    }
}
