/*
 * Launch screen that loads remote configuration, asks for privacy-policy consent when needed, then
 * sends the user to the guide, the home page or one-key login. On Android 12 and later, initView
 * starts the config request from the system splash exit listener or from a 200 ms fallback
 * coroutine; on older versions it starts it directly. getConfig always moves on to
 * toAgreePrivacyPolicy, whether the request succeeds or fails. That method either shows the
 * consent dialog or waits 800 ms, and then calls toActivity, which picks the next screen and
 * finishes this one. mHadExitAnim is shared by the exit listener and the fallback coroutine.
 */
package com.melnenix.liveai.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.dialog.PrivacyPolicyDialog
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.util.SPUtils
import com.melnenix.liveai.util.SdkInitializer
import com.melnenix.widget.view.SlantedTextView
import app.ui.helper.AppConfig
import app.ui.helper.ConfigStore
import manager.ActivityStack
import base.BaseDialog as DialogView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppActivity() {
    /**
     * Set when the exit listener or the fallback coroutine starts the config request; the
     * coroutine checks it so it skips its own request if the listener has already run.
     */
    private var mHadExitAnim = false
    private val lottieView: LottieAnimationView? by lazy { findViewById(R.id.lav_splash_lottie) }
    private val debugView: SlantedTextView? by lazy { findViewById(R.id.iv_splash_debug) }
    private val ivBg: ImageView? by lazy { findViewById(R.id.iv_bg) }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    /**
     * When the launcher icon is tapped while the app already has a task, the activity finishes
     * before super.initActivity() runs, so the existing task comes forward instead of a second
     * splash being stacked on top.
     */
    override fun initActivity() {
        // 如果当前 Activity 不是任务的根 Activity
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }
        super.initActivity()
    }

    override fun initData() {
        // Overseas builds always show the "海外版" label. Other builds show the uppercased
        // environment name only in debug mode; the return inside apply leaves initData early, so
        // the final VISIBLE line is skipped.
        debugView?.apply {
            if (AppConfig.isOverseas()) {
                text = "海外版"
            } else {
                text = "${AppConfig.getEnvName().uppercase(Locale.getDefault())}"
                if (!AppConfig.isDebugMode()) {
                    visibility = View.INVISIBLE
                    return
                }
            }

            visibility = View.VISIBLE
        }
    }

    override fun initView() {
        lottieView?.setImageResource(R.mipmap.launcher_ic)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The system splash view is removed before loading starts.
            splashScreen.setOnExitAnimationListener { it ->
                it.remove()
                mHadExitAnim = true
                toGetData()
            }
            // Fallback for when the exit listener has not fired within 200 ms, so startup still
            // moves on.
            MainScope().launch {
                // 退出动画未回调时也继续请求数据
                delay(200)
                if (mHadExitAnim) return@launch
                mHadExitAnim = true
                toGetData()
            }
        } else {
            toGetData()
        }

        // The listener only detaches itself when the animation ends.
        lottieView?.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                lottieView?.removeAnimatorListener(this)
            }
        })
    }

    /**
     * Left empty so the back key cannot interrupt the startup flow.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * keys is a comma-separated list of config groups. Each returned entry is stored in
     * ConfigStore under code.toString() with value.toString(), so a null code or value is stored
     * as the text "null". The flow continues to the privacy step even when the request fails or
     * returns a non-success result, so a config error never blocks startup.
     */
    private fun getConfig(keys: String) {
        EasyHttp.post(this)
            .api(GetConfigsApi().apply { setKeys(keys) })
            .request(object : HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                    if (result.isSuccess()) {
                        if (null != result.data) {
                            for (item in result.data!!) {
                                if (item.data != null) {
                                    for (table in item.data!!) {
                                        ConfigStore.getConfigs().put(table?.code.toString(), table?.value.toString())
                                    }
                                }
                            }
                        }
                    }
                    toAgreePrivacyPolicy()
                }

                override fun onHttpFail(throwable: Throwable) {
                    super.onHttpFail(throwable)
                    toAgreePrivacyPolicy()
                }

                override fun onHttpEnd(api: IRequestApi) {}
            })
    }

    /**
     * On the first launch the "isFirst" flag is cleared and the guide is opened. After that, the
     * user goes to the home page only when stored user info exists and "kv_token" is non-empty;
     * otherwise one-key login opens. Every path finishes the splash.
     */
    private fun toActivity() {
        try {
            val spUtils = SPUtils.getInstance(this@SplashActivity)
            val isFirst = spUtils.get("isFirst", true)
            if (isFirst) {
                spUtils.put("isFirst", false)
                GuideActivity.start(this)
            } else {
                //判断如果token为空则跳转到登录页面。
                if (SaveDataHelper.getUserInfo() != null && !MMKV.defaultMMKV().getString("kv_token", "")
                        .isNullOrEmpty()
                ) {
                    //跳转到首页。
                    LoginUtils.openHomeFragment(this@SplashActivity)
                } else {
                    //单键登录
                    LoginUtils.openOneKeyLogin(this@SplashActivity)
                }
            }
            finish()
        } catch (e: Exception) {
            // Any exception is reported to the crash reporter. The same login check then runs, but
            // the guide step is skipped.
            CrashReport.postCatchedException(e)
            if (SaveDataHelper.getUserInfo() != null && !MMKV.defaultMMKV().getString("kv_token", "")
                    .isNullOrEmpty()
            ) {
                //跳转到首页。
                LoginUtils.openHomeFragment(this@SplashActivity)
            } else {
                LoginUtils.openOneKeyLogin(this@SplashActivity)
            }
            finish()
        }
    }

    /**
     * 去请求数据。
     */
    private fun toGetData() {
        getConfig("系统协议,海报,系统配置")
    }

    /**
     * 去同意隐私政策。
     */
    private fun toAgreePrivacyPolicy() {
        // Consent is stored, so the dialog appears only until the user agrees once.
        if (!SaveDataHelper.isAgreePrivacyPolicy()) {
            PrivacyPolicyDialog.PrivacyPolicyDialogBuilder(this@SplashActivity)
                .setCancelText("不同意")
                .setConfirmText("同意并继续")
                .setListener(object :
                    PrivacyPolicyDialog.PrivacyPolicyDialogListener {
                    override fun onCancel(dialog: DialogView?) {
                        //点击取消按钮。
                        moveTaskToBack(false);
                        postDelayed({
                            ActivityStack.getInstance().finishAll()
                        }, 300)
                    }

                    //点击确定按钮。
                    override fun onConfirm(dialog: DialogView?) {
                        //设置是否同意。
                        SaveDataHelper.setAgreePrivacyPolicy(true)
                        //开始初始化sdk。
                        SdkInitializer.initSdks(application)
                        toActivity()
                    }
                })
                .show()
        } else {
            // Users who already agreed wait 800 ms before routing.
            postDelayed({
                // 跳转操作
                toActivity()
            }, 800)
        }
    }

}
