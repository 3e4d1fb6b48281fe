/*
 * Verifies the user's real name: the screen shows the cached verification status and, when the
 * user is not yet verified, takes a name and an identity card number and posts them with
 * UserRealNameAuthApi. initData decides the starting state from the cached user info, and
 * showStatus switches between the input form and the status-only view. onClick checks both fields
 * locally before any request is sent. A successful reply updates the cached user, sets the
 * SettingActivity.isChange flag and closes the screen.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.UserRealNameAuthApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper

/**
 * Real-name verification: name and identity card number, sent to the server. A verified user
 * sees the status only. Opened from Settings, and wherever the server asks for a real name.
 */
class AuthenticationActivity : AppActivity() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because Android requires it to start an activity from a
         * context that is not an Activity, such as an application context.
         */
        fun start(context: Context) {
            val intent = Intent(context, AuthenticationActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val statusView: TextView? by lazy { findViewById(R.id.tvStatus) }
    private val nameView: EditText? by lazy { findViewById(R.id.edt_name) }
    private val numberView: EditText? by lazy { findViewById(R.id.edtNum) }
    private val submitView: View? by lazy { findViewById(R.id.tvBtnSubmit) }

    override fun getLayoutId(): Int {
        return R.layout.authentication_activity
    }

    override fun initView() {
        setOnClickListener(submitView)
    }

    override fun initData() {
        // A missing cached user or any authStatus other than 1 counts as not verified, so the form
        // is shown.
        showStatus(SaveDataHelper.getUserInfo()?.authStatus == 1)
    }

    /**
     * When verified, the name field, the number field and the submit button are all hidden, so no
     * second submission can start from this screen.
     */
    private fun showStatus(verified: Boolean) {
        statusView?.setText(if (verified) R.string.authentication_on else R.string.authentication_off)
        val visibility = if (verified) View.GONE else View.VISIBLE
        nameView?.visibility = visibility
        numberView?.visibility = visibility
        submitView?.visibility = visibility
    }

    override fun onClick(view: View) {
        if (view !== submitView) return
        val name = nameView?.text?.toString()?.trim().orEmpty()
        val number = numberView?.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) {
            toast("请输入真实姓名")
            return
        }
        // Only the length is checked: a 17-character input is rejected, while any 18 characters
        // pass on to the server.
        if (number.length != 18) {
            toast("请输入18位身份证号")
            return
        }
        hideKeyboard(currentFocus)
        EasyHttp.post(this)
            .api(UserRealNameAuthApi().apply {
                realName = name
                idCard = number
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // Saves a copy of the cached user with authStatus set to 1, so a later visit
                    // opens in the verified state; when no user is cached, null is passed to
                    // saveUserInfo.
                    SaveDataHelper.saveUserInfo(SaveDataHelper.getUserInfo()?.copy(authStatus = 1))
                    SettingActivity.isChange = true
                    showStatus(true)
                    toast("认证成功")
                    finish()
                }
            })
    }
}
