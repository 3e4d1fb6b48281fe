/*
 * Lets the user bind an inviter's code through UserUpdateApi, or skip. Every exit goes through
 * done, including the back button, and the type extra decides the exit. With type "1", a bound
 * code is returned as the activity result. With any other type, the app goes on to Home. start
 * turns that result into the caller's callback when it can.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.util.LoginUtils
import base.BaseActivity

/**
 * Enter the code of the user who invited you. Type "0" follows a first registration and goes on
 * to Home, whether a code was bound or skipped; type "1" comes from Settings and hands the bound
 * code back to its caller.
 */
class EnterInvitationCodeActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_TYPE = "type"
        private const val INTENT_KEY_OUT_CODE = "code"

        /**
         * The callback is only honoured when context is a BaseActivity; otherwise the screen opens
         * without it. The callback fires only on RESULT_OK, so skipping or leaving a type "1"
         * screen never calls it.
         */
        fun start(context: Context, type: String = "0", callback: ((String) -> Unit)? = null) {
            val intent = Intent(context, EnterInvitationCodeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_TYPE, type)
            if (callback != null && context is BaseActivity) {
                context.startActivityForResult(intent) { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        callback(data?.getStringExtra(INTENT_KEY_OUT_CODE).orEmpty())
                    }
                }
                return
            }
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val codeView: EditText? by lazy { findViewById(R.id.et_code) }
    private val submitView: View? by lazy { findViewById(R.id.tv_btn_submit) }
    private val skipView: View? by lazy { findViewById(R.id.tv_btn_steps_next) }

    override fun getLayoutId(): Int {
        return R.layout.enter_invitation_code_activity
    }

    override fun initView() {
        setOnClickListener(submitView, skipView)
    }

    override fun initData() {}

    override fun onClick(view: View) {
        // Skipping counts as leaving without a code, which is why null is passed.
        if (view === skipView) {
            done(null)
            return
        }
        if (view === submitView) {
            val code = codeView?.text?.toString()?.trim().orEmpty()
            if (code.isEmpty()) {
                toast("请输入邀请码")
                return
            }
            hideKeyboard(currentFocus)
            EasyHttp.post(this)
                .api(UserUpdateApi().apply { inviteCode = code })
                .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                    override fun onHttpSuccess(result: HttpData<Any>) {
                        toast("邀请码填写成功")
                        done(code)
                    }
                })
        }
    }

    /** Leaves the screen; a null code means skipped. */
    private fun done(code: String?) {
        // For type "1", a result is set only when a code was bound; skipping leaves the default
        // result, so the caller's callback stays silent. Any other type, including "0", opens Home
        // whether a code was bound or not.
        if (getString(INTENT_KEY_IN_TYPE) == "1") {
            if (code != null) {
                setResult(RESULT_OK, Intent().putExtra(INTENT_KEY_OUT_CODE, code))
            }
        } else {
            LoginUtils.openHomeFragment(this)
        }
        finish()
    }

    /**
     * Back is routed through done instead of the default handling, so a type "0" user still
     * reaches Home after pressing back.
     */
    override fun onBackPressed() {
        done(null)
    }
}
