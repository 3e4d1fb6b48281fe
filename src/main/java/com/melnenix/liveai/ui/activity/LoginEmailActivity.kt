/*
 * Runs the email sign-in screen: the user enters an address, requests a code through the countdown
 * view, accepts the agreements and submits, and LoginUtils.login then performs the sign-in.
 * Agreement links open in BrowserActivity with URLs from AppConfig; while those are empty,
 * getConfig fetches config entries into ConfigStore again. KeyboardWatcher callbacks slide the
 * form up and shrink the tips block while the soft keyboard is open, and reverse this when it
 * closes. When AppConfig.isDebug() is true, submit skips every check and signs in with a code
 * built from the clock.
 */
package com.melnenix.liveai.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.BrowserActivity
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.api.UserEmailCaptchaApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.util.ViewUtils
import com.melnenix.widget.view.CountdownView
import com.melnenix.widget.view.SubmitButton
import form.FormValidator
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler
import app.ui.helper.ConfigStore
import app.ui.helper.KeyboardWatcher
import java.util.Calendar

/**
 * 邮箱登录
 */
class LoginEmailActivity : AppActivity(), KeyboardWatcher.SoftKeyboardStateListener, TextView.OnEditorActionListener {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginEmailActivity::class.java)
            if (context !is Activity) {
                //非 Activity 上下文启动时需要新的任务栈
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up lazily and the result is cached, so reading one before the layout is
     * inflated would keep null; every use goes through ?. and silently skips a missing view.
     */
    private val llTips: LinearLayout? by lazy { findViewById(R.id.llTips) }

    private val llBody: LinearLayout? by lazy { findViewById(R.id.llBody) }

    private val llEmail: LinearLayout? by lazy { findViewById(R.id.llEmail) }

    private val etEmail: EditText? by lazy { findViewById(R.id.etEmail) }

    private val etCode: EditText? by lazy { findViewById(R.id.etCode) }

    private val countdownView: CountdownView? by lazy { findViewById(R.id.cvResetCountdown) }

    private val btnCommit: SubmitButton? by lazy { findViewById(R.id.btnCommit) }

    private val llAgreement: LinearLayout? by lazy { findViewById(R.id.llAgreement) }

    private val checkBox: AppCompatCheckBox? by lazy { findViewById(R.id.cbCheckbox) }

    private val tvBtnCheckbox: TextView? by lazy { findViewById(R.id.tvBtnCheckbox) }

    private val tvUserAgreement: TextView? by lazy { findViewById(R.id.tvUserAgreement) }

    private val tvPrivacyAgreement: TextView? by lazy { findViewById(R.id.tvPrivacyAgreement) }

    override fun getLayoutId(): Int {
        return R.layout.login_email_activity
    }


    /**
     * Scale applied to llTips while the keyboard is open; the closing animation scales from this
     * same value back to 1.
     */
    private val logoScale = 0.8f

    /**
     * Duration in milliseconds of every keyboard animation, converted to Long for the animators.
     */
    private val animTime = 300

    override fun initData() {

        // Registration is deferred by 500 ms, so keyboard changes during that window do not
        // trigger the slide animations.
        postDelayed({
            // 注册软键盘监听器
            KeyboardWatcher.of(this).addListener(this)

        }, 500)

        // Fetches config only when nothing is cached yet; otherwise the agreement URLs depend on
        // what an earlier fetch stored.
        if (ConfigStore.configMap().isEmpty()) {
            getConfig("系统协议")
        }

    }

    /**
     * Posts the given key and copies the nested response lists into ConfigStore; the agreement
     * links call this again whenever their URL is still empty.
     */
    private fun getConfig(key: String) {
        EasyHttp.post(this).api(GetConfigsApi().apply {
                setKeys(key)
        }).request(object : HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
            override fun onHttpStart(api: IRequestApi) {

            }

            override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                // A failed result leaves the map as it was, so later agreement taps still see
                // empty URLs and fetch again.
                if (result.isSuccess) {
                    val beans = result.data;
                    beans?.forEach {
                        // Each bean carries its own list of entries; each entry's value is stored
                        // under its code.
                        it.data?.forEach {
                            ConfigStore.configMap().put("${it?.code}", "${it?.value}")
                        }

                    }
                    // Runs only after a successful response, once this response's entries are
                    // stored.
                    SaveDataHelper.setStartPage(AppConfig.getStartPage());
                }
            }
        })
    }

    override fun initView() {
        checkBox?.let {
            ViewUtils.bindCheckBox(it, this, 40)
        }
        // 设置点击监听
        setOnClickListener(countdownView, btnCommit, tvUserAgreement, tvPrivacyAgreement)

        // Lets the Done key on the code field reach onEditorAction, which submits as a tap would.
        etCode?.setOnEditorActionListener(this)

        // Outside debug both fields are registered with the validator for the submit button; in
        // debug the code field is left out, because debugLogin builds the code itself.
        if (isDebug()) {
            btnCommit?.let {
                FormValidator.FormValidatorEntry.of(this).input(etEmail).submit(it).bind()
            }

        } else {
            btnCommit?.let {
                FormValidator.FormValidatorEntry.of(this).input(etEmail).input(etCode).submit(it).bind()
            }

        }

        initEdit()
    }

    private fun initEdit() {
        // The hint is wrapped in a span sized to the sp_16 dimension in pixels, so its size is set
        // apart from the field's text size.
        val spannableString = SpannableString(getString(R.string.common_email_input_hint))
        val absoluteSizeSpan = AbsoluteSizeSpan(
                resources.getDimensionPixelSize(R.dimen.sp_16)
        )
        spannableString.setSpan(
                absoluteSizeSpan,
                0,
                spannableString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        //默认hint用原字体显示
        etEmail?.hint = spannableString
        // The watcher spans only the typed text; the hint is a separate CharSequence, so it keeps
        // the regular weight.
        etEmail?.addTextChangedListener(BoldTextWatcher())
    }

    private fun isDebug():Boolean {
        return AppConfig.isDebug()
    }

    override fun onClick(view: View) {
        when (view) {
            // Submit does not go through ClickThrottler, unlike the views handled below, so each
            // tap reaches the checks.
            btnCommit -> {
                if (isDebug()) {
                    debugLogin()
                    return
                }
                val phone: String = etEmail?.text.toString()
                val code: String = etCode?.text.toString()

                // Checks run in the order email, code, agreement; the first failure shakes the
                // related view, puts the submit button into its error state with 3000, shows a
                // toast and stops.
                if (phone.isEmpty()) {
                    llEmail?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    btnCommit?.showError(3000)
                    toast("邮箱号不能为空")
                    return
                }

                if (code.isEmpty()) {
                    etCode?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    btnCommit?.showError(3000)
                    toast("验证码不能为空")
                    return
                }

                // When the checkbox view is absent, the agreement check is skipped.
                if (checkBox != null && !checkBox!!.isChecked) {
                    llAgreement?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    toast("请先阅读并同意《用户协议》与《隐私政策》")
                    btnCommit?.showError(3000)
                    return
                }
                // 隐藏软键盘
                hideKeyboard(currentFocus)

                // Passes the email, code and submit button to LoginUtils.login, the same call
                // debugLogin makes.
                LoginUtils.login(this,this,this,LoginEmailActivity::class.java,phone, code, btnCommit,true)

            }
            else -> {
                // Taps on every other view are dropped while ClickThrottler reports that view as
                // blocked.
                if (ClickThrottler.isViewBlocked(view)) {
                    return
                }
                when (view) {
                    countdownView -> {
                        // A code request needs only the email; its error feedback still goes to
                        // the submit button.
                        val phone: String = etEmail?.text.toString()

                        if (phone.isEmpty()) {
                            llEmail?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                            btnCommit?.showError(3000)
                            toast("邮箱号不能为空")
                            return
                        }

                        EasyHttp.post(this)
                                .api(UserEmailCaptchaApi().apply {
                                    setEmail(phone)
                                    setType("0")
                                })
                                .request(object : HttpCallbackProxy<HttpData<Void>>(this) {
                                    override fun onHttpSuccess(result: HttpData<Void>) {
                                        // The countdown starts only after the server accepts the
                                        // request, so a failed request does not start it.
                                        toast(R.string.common_code_send_hint)

                                        // 开始倒计时
                                        countdownView?.setText("重新获取")
                                        countdownView?.start()
                                    }
                                })

                    }
                    tvUserAgreement -> {
                        // An empty URL means config has not arrived yet: the tap shows a wait
                        // message and fetches again, and the user has to tap once more after it
                        // arrives.
                        if (AppConfig.getUserAgreementUrl().isEmpty()) {
                            toast("请稍等...")
                            getConfig("系统协议")
                        } else {
                            BrowserActivity.start(this, AppConfig.getUserAgreementUrl(), "用户协议")
                        }
                    }
                    tvPrivacyAgreement -> {
                        // Same fallback as the user agreement link, using the privacy URL.
                        if (AppConfig.getPrivacyAgreementUrl().isEmpty()) {
                            toast("请稍等...")
                            getConfig("系统协议")
                        } else {

                            BrowserActivity.start(this, AppConfig.getPrivacyAgreementUrl(), "隐私政策")
                        }
                    }
                }
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only Done is handled; returning false for other actions, when submit is disabled or when
        // the button is missing leaves the keyboard's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // 模拟点击提交按钮
            btnCommit?.run {
                // Because run is inline, these returns leave onEditorAction itself.
                if (!isEnabled) {
                    return false
                }
                onClick(this)
                return true
            }
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // 当界面恢复的时候重置状态
        btnCommit?.reset()
    }

    /**
     * [KeyboardWatcher.SoftKeyboardStateListener]
     */
    override fun onSoftKeyboardOpened(keyboardHeight: Int) {
        // The body slides up by the submit button's height, or by 0 if the button is missing; a
        // 144 px button moves it to translationY -144.
        llBody?.let {
            val objectAnimator = ObjectAnimator.ofFloat(it, "translationY", 0f, -(btnCommit?.height?.toFloat() ?: 0f))
            objectAnimator.duration = animTime.toLong()
            objectAnimator.interpolator = AccelerateDecelerateInterpolator()
            objectAnimator.start()
        }

        llTips?.let {
            // With the pivot at bottom-left, the 0.8 scale shrinks the tips block toward that
            // corner while it rises by the same offset as the body.
            it.pivotX = 0.toFloat()
            it.pivotY = it.height.toFloat()

            val animatorSet = AnimatorSet()

            val offsetY: Float = (btnCommit?.height?.toFloat() ?: 0f)

            val obAx = ObjectAnimator.ofFloat(it, "scaleX", 1f, logoScale)
            val obAy = ObjectAnimator.ofFloat(it, "scaleY", 1f, logoScale)
            val obAt = ObjectAnimator.ofFloat(it, "translationY", 0f, -offsetY)
            animatorSet.play(obAt).with(obAx).with(obAy)
            animatorSet.duration = animTime.toLong()
            animatorSet.start()
        }

    }

    override fun onSoftKeyboardClosed() {

        llBody?.let {
            // Starts from the current translationY, so closing the keyboard partway through the
            // opening animation still ends at 0.
            val objectAnimator = ObjectAnimator.ofFloat(it, "translationY", it.translationY, 0f)
            objectAnimator.duration = animTime.toLong()
            objectAnimator.interpolator = AccelerateDecelerateInterpolator()
            objectAnimator.start()
        }

        llTips?.let {
            it.pivotX = 0f
            it.pivotY = it.height.toFloat()
            // A tips block already at rest is not animated again; since let is inline, this return
            // leaves onSoftKeyboardClosed.
            if (it.translationY == 0f) {
                return
            }
            val animatorSet = AnimatorSet()
            val obAx = ObjectAnimator.ofFloat(it, "scaleX", logoScale, 1f)
            val obAy = ObjectAnimator.ofFloat(it, "scaleY", logoScale, 1f)
            val obAt = ObjectAnimator.ofFloat(it, "translationY", it.translationY, 0f)
            animatorSet.play(obAt).with(obAx).with(obAy)
            animatorSet.duration = animTime.toLong()
            animatorSet.start()
        }
    }

    /**
     * 调试模式登录：验证码由当前的时、分、日拼接而成
     */
    private fun debugLogin() {
        // Shows progress, waits 1000 ms, then signs in with whatever email is entered, without the
        // empty or agreement checks.
        hideKeyboard(currentFocus)
        btnCommit?.showProgress()
        postDelayed({
            val calendar = Calendar.getInstance()
            // Hour, minute and day are each padded to two digits and appended in that order: 9:05
            // on the 3rd gives 09, 05 and 03, so the code is 090503.
            var code = "${calendar.get(Calendar.HOUR_OF_DAY)}"
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                code = "0${calendar.get(Calendar.HOUR_OF_DAY)}"
            }
            val minute = if ((calendar.get(Calendar.MINUTE) < 10)) {
                "0${calendar.get(Calendar.MINUTE)}"
            } else {
                "${calendar.get(Calendar.MINUTE)}"
            }
            code = code.plus(minute)
            val day = if ((calendar.get(Calendar.DAY_OF_MONTH) < 10)) {
                "0${calendar.get(Calendar.DAY_OF_MONTH)}"
            } else {
                "${calendar.get(Calendar.DAY_OF_MONTH)}"
            }
            code = code.plus(day)
            val email = etEmail?.text.toString()
            LoginUtils.login(this,this,this,LoginEmailActivity::class.java,email, code, btnCommit,true)
        }, 1000)
    }

}
