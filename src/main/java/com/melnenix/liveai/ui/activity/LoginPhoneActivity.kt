/*
 * Runs a phone-number login screen: the user types a phone number, solves an image captcha to have
 * an SMS code sent, and submits phone and code through LoginUtils.login. In debug mode only the
 * phone is required, and a code built from the current time is submitted after a one-second delay.
 * Every view is looked up lazily and may be null, so each access is null-safe. A keyboard
 * listener, bound half a second after initData, slides the form up and shrinks the title block
 * when the soft keyboard opens, and reverses both when it closes. Agreement links open URLs from
 * AppConfig, and a config request is re-sent while those URLs are empty.
 */
package com.melnenix.liveai.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.BrowserActivity
import com.melnenix.liveai.http.api.GetCodeApi
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.api.ImageCaptchaApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.util.ViewUtils
import com.melnenix.widget.view.CountdownView
import com.melnenix.widget.view.SubmitButton

import image.ImageLoader
import form.FormValidator

import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler
import app.ui.helper.ConfigStore
import app.ui.helper.KeyboardWatcher

import java.util.Calendar

/**
 * Acts as its own keyboard listener and as the editor-action listener of the code field, so
 * pressing the IME done key can trigger the same path as tapping the commit button.
 */
class LoginPhoneActivity : AppActivity(),
    KeyboardWatcher.KeyboardListener, TextView.OnEditorActionListener {

    /**
     * Title block that is scaled and shifted by the keyboard animations; its lazy lookup runs on
     * first access, after the layout is set.
     */
    private val llTips: LinearLayout? by lazy { findViewById(R.id.llTips) }
    /**
     * Form container moved up by the height of the commit button while the keyboard is open.
     */
    private val llBody: LinearLayout? by lazy { findViewById(R.id.llBody) }
    private val llPhone: LinearLayout? by lazy { findViewById(R.id.llPhone) }
    private val etPhone: EditText? by lazy { findViewById(R.id.etPhone) }
    private val etImageCaptcha: EditText? by lazy { findViewById(R.id.etImageCaptcha) }
    private val etCode: EditText? by lazy { findViewById(R.id.etCode) }
    private val ivCaptcha: ImageView? by lazy { findViewById(R.id.ivCaptcha) }
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cvResetCountdown) }
    private val btnCommit: SubmitButton? by lazy { findViewById(R.id.btnCommit) }
    private val llAgreement: LinearLayout? by lazy { findViewById(R.id.llAgreement) }
    private val checkBox: AppCompatCheckBox? by lazy { findViewById(R.id.cbCheckbox) }
    private val tvBtnCheckbox: TextView? by lazy { findViewById(R.id.tvBtnCheckbox) }
    private val tvUserAgreement: TextView? by lazy { findViewById(R.id.tvUserAgreement) }
    private val tvPrivacyAgreement: TextView? by lazy { findViewById(R.id.tvPrivacyAgreement) }

    /**
     * Scale factor for the title block while the keyboard is shown, so it ends at 80% of its size.
     */
    private val logoScale = 0.8f
    /**
     * Duration of every keyboard animation, in milliseconds.
     */
    private val animTime = 300

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, LoginPhoneActivity::class.java)
            // A context that is not an Activity has no task to join, and starting an activity from
            // it without FLAG_ACTIVITY_NEW_TASK throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Attached to the phone field so that typed text is bold, while the hint keeps its own style.
     */
    class EditableStyler : TextWatcher {

        /**
         * 不使用
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable?) {
            // Empty or null text is left alone; any other change bolds the whole current text from
            // index 0 to its length.
            if (editable != null && editable.isNotEmpty()) {
                val boldSpan = StyleSpan(Typeface.BOLD)
                editable.setSpan(
                    boldSpan,
                    0,
                    editable.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * Debug-mode login that skips the field checks in onClick and submits a code computed on the
     * device.
     */
    private fun debugLogin() {
        // 隐藏软键盘
        hideKeyboard(currentFocus)
        // 登录按钮动画
        btnCommit?.showProgress()
        // The one-second delay lets the progress animation on the commit button play before the
        // login call starts.
        postDelayed({
                val c = Calendar.getInstance()
                // 调试验证码：时 + 分 + 日（各两位）
                var h =c.get(Calendar.HOUR_OF_DAY).toString()
                var m =c.get(Calendar.MINUTE).toString()
                var d =c.get(Calendar.DATE).toString()

                // Each part is zero-padded to two digits, so 09:05 on the 3rd of the month gives
                // "09", "05", "03" and a code of "090503".
                if (c.get(Calendar.HOUR_OF_DAY)<10){
                    h = "0"+c.get(Calendar.HOUR_OF_DAY).toString()
                }
                if (c.get(Calendar.MINUTE)<10){
                    m = "0"+c.get(Calendar.MINUTE).toString()
                }
                if (c.get(Calendar.DATE)<10){
                    d = "0"+c.get(Calendar.DATE).toString()
                }
                val code = h+m+d
                LoginUtils.login(
                    this,
                    this,
                    this,
                    LoginPhoneActivity::class.java,
                    etPhone?.getText().toString(),
                    code,
                    btnCommit
                )

        }, 1000)
    }

    /**
     * 获取配置的协议内容
     */
    private
    /**
     * Fetches the config entries for the given key and copies each inner item into ConfigStore's
     * shared map as code to value.
     */
    fun getConfig(key: String) {

        val config: GetConfigsApi = GetConfigsApi().apply {
            this.keys = key
        }
        EasyHttp.post(this)
            .api(config)
            .request(object :
                HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpSuccess(result: HttpData<GetConfigsApi.Bean>) {
                    if (result.isSuccess) {

                        // The response is a list of groups, each holding its own item list, and
                        // both levels are flattened into one map. A null code or value becomes the
                        // text "null" through toString.
                        result.data?.forEach {
                            it.data?.forEach {
                                ConfigStore.getConfigMap()[it?.code.toString()] = it?.value.toString()
                            }
                        }
                        // The start page is stored only after a successful response.
                        SaveDataHelper.setStartPage(AppConfig.getDefaultStartPage())
                    }
                }
            })
    }

    /**
     * Sets the phone hint and attaches the bold styler to the phone field.
     */
    private fun initEdit() {
        val phoneHint = SpannableString(getString(R.string.common_phone_input_hint))

        // 设置字体大小 （绝对值,单位：像素）
        val sizeSpan = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.sp_16))
        phoneHint.setSpan(
            sizeSpan,
            0,
            phoneHint.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        etPhone?.hint = phoneHint
        etPhone?.addTextChangedListener(EditableStyler())
    }

    /**
     * Requests a new captcha image and loads it into ivCaptcha with a dp_8 size in pixels. It runs
     * when the screen starts and again on each tap of the image.
     */
    private fun getImageCaptcha() {
        EasyHttp.post(this)
            .api(ImageCaptchaApi())
            .request(object :
                HttpCallbackProxy<HttpData<ImageCaptchaApi.Bean>>(this) {
                override fun onHttpSuccess(data: HttpData<ImageCaptchaApi.Bean>) {
                    ImageLoader.loadImage(
                        this@LoginPhoneActivity,
                        ivCaptcha,
                        data.data?.image,
                        resources.getDimensionPixelSize(R.dimen.dp_8)
                    )
                }

            })
    }

    /**
     * 判断是否开启调试模式，调试模式下不需要输入验证码也能进行登录
     */
    private fun isDebug(): Boolean {
        return AppConfig.isDebugEnabled()
    }

    override fun getLayoutId(): Int {
        return R.layout.login_phone_activity
    }

    /**
     * Sets up the keyboard watcher, the agreement config and the first captcha. The half-second
     * delay postpones binding the keyboard watcher until after the screen has started.
     */
    override fun initData() {

        postDelayed({

            KeyboardWatcher.bind(this).addListener(this)

        }, 500L)

        // The config is fetched only when the shared map is still empty, so an earlier fetch in
        // the same process is reused.
        if (ConfigStore.getConfigMap().isEmpty()){
            getConfig("系统协议")
        }

        getImageCaptcha()
    }

    override fun initView() {
        // Enlarges the agreement checkbox with a size of 40.
        checkBox?.let { ViewUtils.setCheckBoxSize(it, this, 40) }
        // 设置点击监听
        setOnClickListener(
            countdownView,
            ivCaptcha,
            btnCommit, tvUserAgreement, tvPrivacyAgreement
        )

        etCode?.setOnEditorActionListener(this)

        // The validator is given only the phone field in debug mode, because debugLogin needs no
        // code. Otherwise it is given all three fields, tied to the commit button.
        if (isDebug()) {
            btnCommit?.let {
                FormValidator.FormValidatorEntry.of(this)
                    .add(etPhone)
                    .setButton(it)
                    .build()
            }

        } else {
            btnCommit?.let {
                FormValidator.FormValidatorEntry.of(this)
                    .add(etPhone)
                    .add(etImageCaptcha)
                    .add(etCode)
                    .setButton(it)
                    .build()
            }
        }
        initEdit()
    }

    /**
     * Each branch matches a different view, so at most one of them runs for a tap.
     */
    override fun onClick(view: View) {

        // The commit button is handled before the throttle check, so repeated taps on it are not
        // blocked here.
        if (view === btnCommit) {
            if (isDebug()) {
                debugLogin()
                return
            }

            val phone = etPhone?.getText().toString()
            val code = etCode?.getText().toString()

            // 检测手机号码是否合法
            if (phone.length != 11) {
                llPhone?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btnCommit?.showError(3000)
                toast(R.string.common_phone_input_error)
                return
            }

            // 检测验证码是否合法
            if (code.length != resources.getInteger(R.integer.sms_code_length)) {
                etCode?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btnCommit?.showError(3000)
                toast(R.string.common_code_error_hint)
                return
            }

            // Only a checkbox that exists and is unchecked stops the login; a null checkbox gives
            // null, which is not false, so the step is skipped.
            if (checkBox?.isChecked == false) {
                llAgreement?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                toast("请先阅读并同意《用户协议》与《隐私政策》")
                btnCommit?.showError(3000)
                return

            }

            // 隐藏软键盘
            hideKeyboard(currentFocus)
            // 登录
            LoginUtils.login(
                this,
                this,
                this,
                LoginPhoneActivity::class.java,
                phone,
                code,
                btnCommit
            )

            return
        }

        // All other views go through ClickThrottler, which can block a tap on the same view, so
        // sending the code or reloading the captcha cannot repeat at once.
        if (ClickThrottler.isViewBlocked(view)) {
            return
        }


        if (view === countdownView) {
            // 检测手机号是否合法
            val phone = etPhone?.getText().toString()
            val code = etImageCaptcha?.getText().toString()
            // Shows the error state on the commit button even though the tapped view is the
            // countdown.
            if (phone.length != 11) {
                llPhone?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btnCommit?.showError(3000)
                toast(R.string.common_phone_input_error)
                return
            }
            // 检测验证码是否合法
            if (code.length != 4) {
                etImageCaptcha?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                btnCommit?.showError(3000)
                toast(R.string.common_image_code_error_hint)
                return
            }
            EasyHttp.post(this)
                .api(GetCodeApi().apply {
                    this.mobile = phone
                    this.image_captcha = code
                    this.type = "0"
                })
                .request(object : HttpCallbackProxy<HttpData<Void?>>(this) {
                    // On success the countdown starts and LoginCodeActivity opens with the phone
                    // and the image captcha text the user typed.
                    override fun onHttpSuccess(data: HttpData<Void?>) {
                        // 验证码发送成功
                        toast(R.string.common_code_send_hint)
                        // 开始倒计时
                        countdownView?.setText("重新获取")
                        countdownView?.start()
                        LoginCodeActivity.start(this@LoginPhoneActivity, phone, code)
                    }
                })
        }

        if (view === ivCaptcha) {
            getImageCaptcha()
        }

        if (view === tvUserAgreement) {
            // With no URL yet, the config is requested again and the user is asked to wait; a
            // later tap opens the page once the URL is set.
            if (AppConfig.getUserAgreementUrl().isEmpty()) {
                toast("请稍等...")
                getConfig("系统协议")
            } else {
                BrowserActivity.start(
                    this,
                    AppConfig.getUserAgreementUrl(),
                    "用户协议"
                )
            }
        }
        if (view === tvPrivacyAgreement) {
            if (AppConfig.getPrivacyPolicyUrl().isEmpty()) {
                toast("请稍等...")
                getConfig("系统协议")
            } else {
                BrowserActivity.start(
                    this,
                    AppConfig.getPrivacyPolicyUrl(),
                    "隐私政策"
                )
            }
        }

    }

    /**
     * Only the done action on the code field is handled. It reuses onClick when the commit button
     * is enabled and returns true to consume the key; every other case returns false.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // 判断是否是输入法的完成按键
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val view = btnCommit
            if (view?.isEnabled == true) {
                onClick(view)
                return true
            }
        }
        return false
    }

    /**
     * Clears any progress or error state left on the commit button, for example after returning
     * from another screen.
     */
    override fun onResume() {
        super.onResume()
        btnCommit?.reset()
    }

    /**
     * [KeyboardWatcher.KeyboardListener]
     */
    override fun onSoftKeyboardClosed() {

        // 内容区域向下移动
        llBody?.let { body ->
            val mAnimator1 = ObjectAnimator.ofFloat(
                body,
                "translationY",
                body.translationY,
                0f
            )
            mAnimator1.duration = animTime.toLong()
            mAnimator1.interpolator = AccelerateDecelerateInterpolator()
            mAnimator1.start()
        }

        // 标题区域缩放还原动画
        llTips?.let { tips ->
            tips.pivotX = 0f
            tips.pivotY = tips.height.toFloat()
            // A title block that was never moved is already at rest, so the restore is skipped;
            // this return leaves onSoftKeyboardClosed.
            if (tips.translationY == 0f) {
                return
            }
            // 组合动画
            val animatorSet = AnimatorSet()
            // Scale starts from logoScale, not from the current scale, so it assumes the open
            // animation has finished.
            val mAnimator1 = ObjectAnimator.ofFloat(
                tips,
                "scaleX",
                logoScale,
                1.0f
            )
            val mAnimator2 = ObjectAnimator.ofFloat(
                tips,
                "scaleY",
                logoScale,
                1.0f
            )
            val mAnimator3 = ObjectAnimator.ofFloat(
                tips,
                "translationY",
                tips.translationY,
                0f
            )
            val mAnimator4 = ObjectAnimator.ofFloat(
                tips,
                "translationX",
                tips.translationX,
                0f
            )
            // All four animators run together for animTime, bringing scale back to 1 and both
            // translations back to 0.
            animatorSet.play(mAnimator3).with(mAnimator1)
                .with(mAnimator2).with(mAnimator4)
            animatorSet.duration = animTime.toLong()
            animatorSet.start()
        }
    }

    /**
     * The height of the keyboard is not used: the lift equals the commit button's height, so a 144
     * px button moves the body and title up by 144 px. A button that is null gives 0 and no lift.
     */
    override fun onSoftKeyboardOpened(keyboardHeight: Int) {
        // 内容区域向上移动
        llBody?.let { body ->
            val mAnimator1 = ObjectAnimator.ofFloat(
                body,
                "translationY",
                0f, -(btnCommit?.height?.toFloat() ?: 0.0f)
            )
            mAnimator1.duration = animTime.toLong()
            mAnimator1.interpolator = AccelerateDecelerateInterpolator()
            mAnimator1.start()
        }

        // 标题区域需要缩放动画
        llTips?.let { tips ->
            tips.pivotX = 0f
            tips.pivotY = tips.height.toFloat()
            // 组合动画
            val animatorSet = AnimatorSet()
            val mAnimator1 = ObjectAnimator.ofFloat(
                tips,
                "scaleX",
                1.0f,
                logoScale
            )
            val mAnimator2 = ObjectAnimator.ofFloat(
                tips,
                "scaleY",
                1.0f,
                logoScale
            )
            val mAnimator3 = ObjectAnimator.ofFloat(
                tips,
                "translationY",
                0f, -(btnCommit?.height?.toFloat() ?: 0.0f)
            )
            // Moves the title right by dp_28 in pixels while it shrinks, using the bottom-left
            // pivot set above.
            val mAnimator4 = ObjectAnimator.ofFloat(
                tips, "translationX",
                0f, resources.getDimension(R.dimen.dp_28)
            )
            animatorSet.play(mAnimator3).with(mAnimator1).with(mAnimator2).with(mAnimator4)
            animatorSet.duration = animTime.toLong()
            animatorSet.start()
        }
    }

}
