/*
 * Edits the identity the user takes on for one character and posts it to the server, then either
 * closes or passes the result to a callback supplied by the caller. The callback travels through
 * the static pendingCallback: start stores it, initData copies it into the instance, and onDestroy
 * clears the static only once the screen really ends. launch puts the simpler UserIdentityListener
 * on the same path by wrapping it in a Callback that closes first. Two counters follow the name
 * and description fields as they change.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiUserIdentityApi
import com.melnenix.liveai.http.model.HttpData

/**
 * "My identity" towards one character: the name, sex and description the user plays in its chat.
 * Saving sends the identity to the server, then hands it to the caller's callback, which closes
 * the screen.
 */
class UserIdentitySettingsActivity : AppActivity() {

    /** Told of the saved identity, with this screen still open; checkKey is the sex chosen. */
    interface Callback {
        /**
         * Receives the screen so that the callback decides when it closes; when a callback is set,
         * the screen does not finish itself.
         */
        fun onRightClick(activity: UserIdentitySettingsActivity, userIdentity: AiInfoApi.UserIdentity?, checkKey: String?)
    }

    /** Told of the saved identity once the screen has closed. */
    interface UserIdentityListener {
        fun onSelected(identity: AiInfoApi.UserIdentity?)
    }

    /** The same as [UserIdentityListener]. */
    interface OnIdentityListener {
        fun onIdentitySelected(userIdentity: AiInfoApi.UserIdentity?)
    }

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_NAME = "name"
        private const val INTENT_KEY_IN_IMAGE = "image"
        private const val INTENT_KEY_IN_IDENTITY = "identity"
        /**
         * These limits appear only as the denominator of the counters, for example 5/20.
         */
        private const val NAME_MAX = 20
        private const val SETTING_MAX = 200

        /** The callback of the screen last started; an Intent can't carry it. */
        private var pendingCallback: Callback? = null

        fun start(
            context: Context, id: String?, name: String?, headImage: String?,
            identity: AiInfoApi.UserIdentity?, callback: Callback?
        ) {
            // A second start before the first screen reads the static replaces the callback, so
            // only the latest caller is told.
            pendingCallback = callback
            val intent = Intent(context, UserIdentitySettingsActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_NAME, name)
            intent.putExtra(INTENT_KEY_IN_IMAGE, headImage)
            intent.putExtra(INTENT_KEY_IN_IDENTITY, identity)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun launch(
            context: Context, id: String?, name: String?, headImage: String?,
            identity: AiInfoApi.UserIdentity?, listener: UserIdentityListener?
        ) {
            // The wrapper finishes the screen before telling the listener, so the listener runs
            // with the screen already closing.
            start(context, id, name, headImage, identity, object : Callback {
                override fun onRightClick(activity: UserIdentitySettingsActivity, userIdentity: AiInfoApi.UserIdentity?, checkKey: String?) {
                    activity.finish()
                    listener?.onSelected(userIdentity)
                }
            })
        }
    }

    private val nameView: EditText? by lazy { findViewById(R.id.edt_name) }
    private val nameNumView: TextView? by lazy { findViewById(R.id.tv_name_num) }
    private val sexGroup: RadioGroup? by lazy { findViewById(R.id.rg_sex) }
    private val settingView: EditText? by lazy { findViewById(R.id.edt_setting) }
    private val settingNumView: TextView? by lazy { findViewById(R.id.tv_setting_num) }
    private var callback: Callback? = null

    override fun getLayoutId() = R.layout.user_identity_settings_activity

    override fun initView() {
        setOnClickListener(R.id.iv_btn_back, R.id.tv_btn_submit)
        nameView?.addTextChangedListener(Counter(nameNumView, NAME_MAX))
        settingView?.addTextChangedListener(Counter(settingNumView, SETTING_MAX))
    }

    override fun initData() {
        // Copied here so that this instance keeps its callback even if a later start overwrites
        // the static one.
        callback = pendingCallback
        val identity = getParcelable<AiInfoApi.UserIdentity>(INTENT_KEY_IN_IDENTITY)
        nameView?.setText(identity?.nicknameValue)
        settingView?.setText(identity?.identityValue)
        // The stored sex is matched against the same string resources used when saving; a value
        // that matches none leaves the group unchecked.
        when (identity?.sexValue) {
            getString(R.string.identity_sex_man) -> sexGroup?.check(R.id.rb_sex_man)
            getString(R.string.identity_sex_woman) -> sexGroup?.check(R.id.rb_sex_woman)
            getString(R.string.identity_sex_other) -> sexGroup?.check(R.id.rb_sex_other)
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_btn_back -> finish()
            R.id.tv_btn_submit -> {
                // With no button checked, the sex is sent as an empty string.
                val sex = when (sexGroup?.checkedRadioButtonId) {
                    R.id.rb_sex_man -> getString(R.string.identity_sex_man)
                    R.id.rb_sex_woman -> getString(R.string.identity_sex_woman)
                    R.id.rb_sex_other -> getString(R.string.identity_sex_other)
                    else -> ""
                }
                val identity = AiInfoApi.UserIdentity().apply {
                    this.sex = sex
                    // Name and description are trimmed, and this same object goes both into the
                    // request fields and to the callback.
                    nickname = nameView?.text?.toString()?.trim()
                    this.identity = settingView?.text?.toString()?.trim()
                }
                EasyHttp.post(this)
                    .api(AiUserIdentityApi().apply {
                        id = getString(INTENT_KEY_IN_ID)
                        nickname = identity.nickname
                        this.sex = sex
                        this.identity = identity.identity
                    })
                    .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                        override fun onHttpSuccess(result: HttpData<Any>) {
                            val target = callback
                            // Without a callback the screen just closes; with one, closing is left
                            // to the callback.
                            if (target == null) finish() else target.onRightClick(this@UserIdentitySettingsActivity, identity, sex)
                        }
                    })
            }
        }
    }

    override fun onDestroy() {
        // On a rotation isFinishing is false, so the static keeps the callback for the recreated
        // screen. When finishing, the static is cleared only if no newer start has put another
        // callback there.
        if (isFinishing && pendingCallback === callback) pendingCallback = null
        super.onDestroy()
    }

    /** Shows "length/max" for a text field. */
    private class Counter(private val view: TextView?, private val max: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // A null text counts as 0, so an empty field shows 0/max.
            view?.text = "${s?.length ?: 0}/$max"
        }
    }
}
