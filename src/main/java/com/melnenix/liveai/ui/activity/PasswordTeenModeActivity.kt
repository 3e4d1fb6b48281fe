package com.melnenix.liveai.ui.activity

import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.UpdateTeenagersPasswordApi
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.widget.passwordlayout.PassWordLayout
import manager.ActivityStack

/**
 * The teen-mode password, opened from TeenModeActivity. With teen mode off, the four digits
 * typed become the password and turn it on; with it on, the same digits turn it off and the
 * server refuses any others. The user info is then fetched again, so the stored user model
 * follows the server, and both teen-mode screens close.
 */
class PasswordTeenModeActivity : AppActivity() {

    private val titleView: TextView? by lazy { findViewById(R.id.tv_title) }
    private val passLayout: PassWordLayout? by lazy { findViewById(R.id.passLayout) }

    override fun getLayoutId(): Int {
        return R.layout.password_teen_mode_activity
    }

    override fun initView() {
        passLayout?.setPasswordListener(object : PassWordLayout.OnPasswordListener {
            override fun onInput() {}

            override fun onComplete(content: String?) {
                submit(content)
            }

            override fun onClear(content: String?) {}
        })
    }

    override fun initData() {
        titleView?.setText(
            if (SaveDataHelper.isUserModelType2()) R.string.teen_mode_password_close
            else R.string.teen_mode_password_open
        )
    }

    private fun submit(password: String?) {
        EasyHttp.post(this)
            .api(UpdateTeenagersPasswordApi().setNewTeenagersPassword(password))
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    refreshUserModel()
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    passLayout?.clear()
                }
            })
    }

    private fun refreshUserModel() {
        EasyHttp.post(this)
            .api(UserInfoApi())
            .request(object : HttpCallbackProxy<HttpData<UserInfoApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<UserInfoApi.Bean>) {
                    SaveDataHelper.saveUserInfo(result.getData())
                    toast(
                        if (SaveDataHelper.isUserModelType2()) R.string.teen_mode_opened
                        else R.string.teen_mode_closed
                    )
                    ActivityStack.getInstance().finishActivity(TeenModeActivity::class.java)
                    finish()
                }
            })
    }
}
