/*
 * Runs a one-tap phone-number login. initView either hands off to email login or builds the token
 * listener, the verify helper and the UI config, then asks for a login token while a dialog shows.
 * A token with code 600000 is posted to the one-click login API. The returned token is stored in
 * MMKV and added as a global request parameter, then the user-info request saves the profile,
 * opens the user database and routes onward after 400 ms. isRegister carries the register state
 * between those two requests, and an HTTP failure or unsuccessful result resets mUIConfig.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.hjq.http.EasyConfig
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.mmkv.MMKV
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.http.api.LoginApi
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.api.UserOneClickLoginApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.util.LoginUtils
import app.ui.helper.AppConfig
import manager.ActivityStack
import uiconfig.UiConfig
import uiconfig.UiConfigFactory

/**
 * 一键登录
 */
class LoginOneKeyActivity : AppActivity() {

    companion object {

        /**
         * Callable from any Context, including a Service or the application context.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginOneKeyActivity::class.java)
            if (context !is Activity) {
                //如果不是 Activity 的环境，需要使用 Task 方式启动
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

        }
    }

    /**
     * uiConfig获取接口
     */
    private var mUIConfig: UiConfig? = null

    /**
     * Null until initUiConfigSdk runs, so the ?. calls in onDestroy and the token callbacks do
     * nothing when initView takes the email-only branch.
     */
    private var mPhoneNumberAuthHelper: UMVerifyHelper? = null
    private var mTokenResultListener: UMTokenResultListener? = null
    /**
     * Register state copied from the one-click login response, 0 when the data or field is
     * missing; only the value 1 routes to the invitation-code screen.
     */
    private var isRegister = 0

    /**
     * Second step of login, called from onTokenSuccess with the token the verify SDK returned.
     */
    private fun getResultWithToken(token: String) {
        EasyHttp.post(this)
                .api(UserOneClickLoginApi().apply { this.setToken(token) })
                .request(object : HttpCallbackProxy<HttpData<LoginApi.Bean?>>(this) {
                    override fun onHttpFail(throwable: Throwable) {
                        super.onHttpFail(throwable)
                        mUIConfig?.reset()
                    }

                    override fun onHttpSuccess(result: HttpData<LoginApi.Bean?>) {
                        if (result.isSuccess) {
                            val kv = MMKV.defaultMMKV()
                            kv.apply {
                                putString("kv_token", result.getData()?.token)
                            }
                            isRegister = result.getData()?.registerState ?: 0
                            val config = EasyConfig.getInstance()

                            // 添加全局公共请求参数
                            config.addParam("token", result.getData()?.token)
                            // Runs only after the token has been added as a global parameter,
                            // because the UserInfoApi request below is built without any token of
                            // its own.
                            getUserInfo()
                        } else {
                            mUIConfig?.reset()
                        }
                    }
                })
    }


    private fun getUserInfo() {
        EasyHttp.post(this)
                .api(UserInfoApi())
                .request(object : HttpCallbackProxy<HttpData<UserInfoApi.Bean?>>(this@LoginOneKeyActivity) {
                    override fun onHttpFail(throwable: Throwable) {
                        super.onHttpFail(throwable)
                        mUIConfig?.reset()
                    }

                    override fun onHttpSuccess(result: HttpData<UserInfoApi.Bean?>) {
                        if (result.isSuccess) {
                            //保存用户信息
                            SaveDataHelper.saveUserInfo(result.getData())
                            DbHelper.openUserDatabase(result.data?.userId)
                            // After a 400 ms delay, the screen is finished both through
                            // ActivityStack and through finish(), and the SDK's own login page is
                            // closed.
                            postDelayed({
                                ActivityStack.getInstance().finishActivity(LoginOneKeyActivity::class.java)
                                // For example, registerState 1 opens EnterInvitationCodeActivity,
                                // while 0 or a missing value opens home.
                                if (isRegister == 1) {
                                    // 新注册用户跳转填写邀请码
                                    startActivity(EnterInvitationCodeActivity::class.java)
                                } else {
                                    LoginUtils.openHomeFragment(context)
                                }
                                mPhoneNumberAuthHelper?.quitLoginPage()
                                finish()
                            }, 400)
                        } else {
                            mUIConfig?.reset()
                            toast(result.message)
                        }
                    }

                });
    }

    /**
     * 初始化uiconfig, 初始化asdk
     */
    private fun initUiConfigSdk() {
        //初始化sdk
        sdkInit()
        // Must follow sdkInit so the factory receives the helper built there rather than null.
        mUIConfig = UiConfigFactory.create(this@LoginOneKeyActivity, mPhoneNumberAuthHelper)
        oneKeyLogin()

    }

    /**
     * 请求获取登录 token
     */
    private fun oneKeyLogin() {
        // Reassigns the helper using the application context and the same listener; mUIConfig
        // keeps the reference it was given in initUiConfigSdk.
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(applicationContext, mTokenResultListener)
        mUIConfig?.show()
        // 5000 is passed straight through as the SDK token timeout.
        getLoginToken(5000)

    }


    /**
     * 初始化LoginVerifySdk
     */
    private fun sdkInit() {
        // Both callbacks first hide the dialog that getLoginToken showed.
        mTokenResultListener = object : UMTokenResultListener {
            override fun onTokenSuccess(s: String) {
                hideDialog()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    if ("600001" == tokenRet.code) {
                        // 不做处理
                    }
                    // Only code 600000 continues the login; other codes, and JSON that fails to
                    // parse, only hide the dialog.
                    if ("600000" == tokenRet.code) {
                        // 成功获取token
                        getResultWithToken(tokenRet.token)
                        // The reset runs right after the request starts, not after its result
                        // arrives.
                        mUIConfig?.reset()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Closes the SDK login page first. Code 700000 only finishes this screen, and any
            // other code opens manual phone entry and then finishes. A parse error leaves the
            // activity open, and only the reset below runs.
            override fun onTokenFailed(s: String) {
                hideDialog()
                mPhoneNumberAuthHelper?.quitLoginPage()
                try {
                    val tokenRet = UMTokenRet.fromJson(s)
                    if ("700000" == tokenRet.code) {
                        finish()
                    } else {
                        // 打开手输号码
                        LoginUtils.openPhoneLogin(this@LoginOneKeyActivity)
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                mUIConfig?.reset()

            }
        }
        mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(this, mTokenResultListener)

    }


    override fun getLayoutId(): Int {
        return R.layout.login_one_key_activity
    }

    /**
     * 获取LoginToken
     *
     * @param timeout 超过时间
     */
    fun getLoginToken(timeout: Int) {
        // The dialog is shown after the request starts, and whichever listener callback fires
        // hides it.
        mPhoneNumberAuthHelper?.getLoginToken(this, timeout)
        showDialog()
    }


    override fun initView() {
        // In email-only mode the SDK is never initialised, so the helper and mUIConfig stay null.
        if(AppConfig.isEmailLoginOnly()){
            LoginEmailActivity.start(this)
            finish()
        }else{
            initUiConfigSdk()
        }

    }

    override fun initData() {

    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun onDestroy() {
        mPhoneNumberAuthHelper?.quitLoginPage()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Forwards resume to the UI config; it does nothing when no config was created.
        mUIConfig?.resume()
    }
}
