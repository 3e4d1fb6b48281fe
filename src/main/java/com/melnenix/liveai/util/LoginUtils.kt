/*
 * Handles signing in and out. login posts the account and password through one of two APIs. On
 * success it stores the token and passes control to requestUserInfo, which saves the profile,
 * opens that user's database and then routes to the next screen. Both requests use
 * HttpCallbackProxy so the caller's listener still receives events, while an optional SubmitButton
 * shows progress, success or a delayed error. logout clears the token state and leaves only the
 * one-key login screen.
 */
package com.melnenix.liveai.util

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import base.BaseActivity
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.listener.OnHttpListener
import com.tencent.mmkv.MMKV
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.http.api.LoginApi
import com.melnenix.liveai.http.api.UserEmailLoginApi
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.EnterInvitationCodeActivity
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.LoginOneKeyActivity
import com.melnenix.liveai.ui.activity.LoginPhoneActivity
import com.melnenix.liveai.ui.fragment.HomeFragment
import com.melnenix.widget.view.SubmitButton
import manager.ActivityStack

object LoginUtils {
    fun logout(context: Context) {
        EasyConfig.getInstance().removeParam("token")
        // clear removes every key in the default store, including kv_token. The consent flag is
        // written after the wipe, so it ends up true whatever the clear removed.
        MMKV.defaultMMKV().clear()
        SaveDataHelper.setAgreePrivacyPolicy(true)
        // The login screen is started before the stack is trimmed. finishAllActivitiesExcept then
        // spares activities of that class.
        LoginOneKeyActivity.start(context)
        ActivityStack.getInstance().finishAllActivitiesExcept(LoginOneKeyActivity::class.java)
    }

    fun login(
        activity: BaseActivity,
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        classActivity: Class<out Activity>?,
        account: String?,
        password: String?,
        button: SubmitButton? = null,
        z: Boolean = false
    ) {
        val request =
            EasyHttp.post(lifecycleOwner)
        // z selects the email login API and otherwise the account login. The callback reads both
        // responses as LoginApi.Bean.
        val api = if (z) {
            UserEmailLoginApi().apply {
                setAccount(account)
                setPassword(password)
            }
        } else {
            LoginApi().apply {
                setAccount(account)
                setPassword(password)
            }
        }
        request.api(
            api
        ).request(object :
            HttpCallbackProxy<HttpData<LoginApi.Bean>>(listener) {
            override fun onHttpSuccess(result: HttpData<LoginApi.Bean>) {
                super.onHttpSuccess(result)
                // isRequestSuccess reflects the server's result code. A rejected login still
                // arrives through onHttpSuccess and is handled in the else branch.
                if (result.isRequestSuccess()) {
                    // The token is persisted and also added as a global request parameter before
                    // the user-info call, so that call carries it. If getData() is null, null is
                    // written to both places.
                    MMKV.defaultMMKV().putString(
                        "kv_token",
                        result.getData()?.getToken()
                    )
                    EasyConfig.getInstance().addParam(
                        "token",
                        result.getData()?.getToken()
                    )
                    // register is passed on so requestUserInfo can choose between the
                    // invitation-code screen and home.
                    requestUserInfo(
                        activity,
                        lifecycleOwner,
                        listener,
                        classActivity,
                        result.getData()?.getRegister(),
                        button
                    )
                } else {
                    this@LoginUtils.resetButtonDelayed(button)
                    ToastUtils.toast(result.getMessage())
                }
            }

            override fun onHttpFail(throwable: Throwable) {
                super.onHttpFail(throwable)
                resetButtonDelayed(button)
            }

            override fun onHttpStart(api: IRequestApi) {
                // When a button is given, its progress state replaces the listener's start
                // callback.
                if (button != null) {
                    button.showProgress()
                } else {
                    super.onHttpStart(api)
                }
            }
        })
    }

    private fun requestUserInfo(
        activity: BaseActivity,
        lifecycleOwner: LifecycleOwner,
        listener: OnHttpListener<Any>,
        classActivity: Class<out Activity>?,
        register: Int?,
        btnCommit: SubmitButton? = null,
    ) {
        // This request shows no progress of its own because login already started the button's
        // progress. onHttpStart forwards to the listener only when there is no button.
        EasyHttp.post(lifecycleOwner)
            .api(UserInfoApi()).request(object :
                HttpCallbackProxy<HttpData<UserInfoApi.Bean>>(listener) {
                // super.onHttpSuccess is not called here, so the listener does not receive this
                // success.
                override fun onHttpSuccess(result: HttpData<UserInfoApi.Bean>) {
                    if (result.isRequestSuccess()) {
                        btnCommit?.showSucceed()
                        SaveDataHelper.saveUserInfo(result.getData())
                        DbHelper.openUserDatabase(result.getData()?.getUserId())
                        // After 400 ms the stack is trimmed except classActivity (null is passed
                        // through as is). register equal to 1 opens the invitation-code screen,
                        // and any other value, including null, opens home. The current activity is
                        // finished last.
                        activity.postDelayed({
                            ActivityStack.getInstance().finishAllActivitiesExcept(classActivity)
                            if (register != null && register == 1) {
                                EnterInvitationCodeActivity.start(activity)
                            } else {
                                openHomeFragment(activity)
                            }
                            activity.finish()
                        }, 400)
                    } else {
                        resetButtonDelayed(btnCommit)
                        ToastUtils.toast(result.getMessage())
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    resetButtonDelayed(btnCommit)
                }

                override fun onHttpStart(api: IRequestApi) {
                    if (btnCommit == null) {
                        super.onHttpStart(api)
                    }
                }
            })
    }

    fun logoutAndRedirect(context: Context) {
        logout(context)
    }

    fun enterHome(context: Context) {
        // Clears every tracked activity before starting home, and passes no fragment class.
        ActivityStack.getInstance().finishAllActivities()
        HomeActivity.startWithFragment(context)
    }

    private fun resetButtonDelayed(button: SubmitButton?) {
        // After a 1000 ms wait the button receives showError(3000). A null button means nothing is
        // scheduled.
        button?.postDelayed({
            button.showError(3000)
        }, 1000)
    }

    fun openHomeFragment(context: Context) {
        HomeActivity.startWithFragment(context, HomeFragment::class.java)
    }

    fun openOneKeyLogin(context: Context) {
        LoginOneKeyActivity.start(context)
    }

    fun openPhoneLogin(context: Context) {
        LoginPhoneActivity.start(context)
    }
}
