/*
 * Screen for logging in with an SMS code. start passes a phone number and an image captcha through
 * intent extras, and initData reads them back and highlights the phone number inside the tip text.
 * The resend countdown starts as soon as the view is set up. Tapping it requests a new code
 * through GetCodeApi and, on success, restarts the countdown and clears the entered digits. Once
 * PassWordLayout reports a complete code, toLogin passes the phone and code to LoginUtils.login.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.GetCodeApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.widget.passwordlayout.PassWordLayout
import com.melnenix.widget.view.CountdownView
import androidx.core.content.ContextCompat

/**
 *    desc   : 验证码登录界面
 */
@Suppress ("PrivatePropertyName")
class LoginCodeActivity : AppActivity() {
    companion object {
        private const val INTENT_KEY_IN_PHONE = "phone"
        /**
         * This extra carries the image captcha that initData reads into imageCaptcha.
         */
        private const val INTENT_KEY_IN_PASSWORD = "imageCaptcha"

        fun start(context: Context, phone: String?, password: String?) {
            val intent = Intent(context, LoginCodeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_PHONE, phone)
            intent.putExtra(INTENT_KEY_IN_PASSWORD, password)
            if (context !is Activity) {
                // 如果当前的 Context 对象不是 Activity，那么就需要添加 FLAG_ACTIVITY_NEW_TASK 标志
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val tvTips by lazy { findViewById<TextView>(R.id.tvTips) }
    private val codeLayout by lazy { findViewById<PassWordLayout>(R.id.codeLayout) }
    private val countdownView by lazy { findViewById<CountdownView>(R.id.cvResetCountdown) }

    /** 手机号码 */
    private var phone: String? = null
    // Image captcha from the intent, sent again with every resend request.
    private var imageCaptcha: String? = null
    /**需要注册 */
    private var isRegister = 0

    override fun getLayoutId(): Int {
        return R.layout.login_code_activity
    }

    override fun initView() {
        setOnClickListener(countdownView)
        countdownView?.text = "重新获取"
        // The countdown runs from the moment the screen opens, before any tap.
        countdownView?.start()
        codeLayout?.setPasswordListener(object : PassWordLayout.OnPasswordListener {
            override fun onInput() {

            }

            // The content argument is not used; toLogin reads the code from codeLayout instead.
            override fun onComplete(content: String?) {
                toLogin()
            }

            override fun onClear(content: String?) {
            }
        })
    }

    private fun toLogin() {
        // The keyboard is hidden before the login call starts.
        hideKeyboard(currentFocus)
        var code = codeLayout?.code
        LoginUtils.login(this, this, this, LoginCodeActivity::class.java, phone, code)
    }

    override fun initData() {
        phone = getString(INTENT_KEY_IN_PHONE)
        imageCaptcha = getString(INTENT_KEY_IN_PASSWORD)
        try {
            // A null phone falls back to a non-null value, so the !! and length calls below do not
            // throw.
            var phone = if (this.phone != null) this.phone else ""
            var temp = "我们已经给手机号码${phone}发送了一个6位数的验证码，输入验证码即可登录"
            var spannableStringBuilder = SpannableStringBuilder(temp)
            // The nine-character prefix before the number has no digits, so an 11-digit phone
            // gives start 9 and end 20, and only the number is colored.
            var start = temp.indexOf(phone!!)
            var end = start + phone.length
            var colorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.cr_935fff))
            spannableStringBuilder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTips?.text = spannableStringBuilder
        } catch (e: Exception) {
            // Any failure while building the span is reported to Bugly instead of crashing, and
            // the tip text is left unchanged.
            CrashReport.postCatchedException(e)
        }

    }

    override fun onClick(view: View) {
        when {
            // The comparison is by reference, matching the exact countdown view that was
            // registered for clicks.
            view === countdownView -> {
                EasyHttp.post(this)
                        .api(GetCodeApi().apply {
                            this.setMobile(phone)
                            this.setImage_captcha(imageCaptcha)
                            this.setType("0")
                        }
                        )
                        .request(object : HttpCallbackProxy<HttpData<Void>>(this) {
                            // Only success restarts the countdown and clears the entered code; a
                            // failed request leaves both as they are.
                            override fun onHttpSuccess(result: HttpData<Void>) {
                                toast(R.string.common_code_send_hint)
                                countdownView?.text = "重新获取"
                                countdownView?.start()
                                codeLayout?.clear()
                            }
                        })
            }
        }
    }


}
