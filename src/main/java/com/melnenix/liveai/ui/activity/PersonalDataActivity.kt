/*
 * Loads the stored user into the form and uploads one picked image at once. It then saves
 * nickname, signature and avatar URL in one update request. avatarUrl is the state shared between
 * the upload and the save: it starts as the stored avatar, is replaced only after a successful
 * upload, and is what submit sends. An image that was picked but whose upload has not finished or
 * has failed is therefore not saved.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.common.activity.ImageSelectActivity
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import image.ImageLoader
import java.io.File

/**
 * Edits the user's avatar, nickname and signature; the avatar is uploaded when chosen and all
 * three are saved through the user update call on submit.
 */
class PersonalDataActivity : AppActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PersonalDataActivity::class.java)
            // A non-Activity context can only start an activity in a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val ivAvatar: ImageView? by lazy { findViewById(R.id.ivAvatar) }
    private val edtName: EditText? by lazy { findViewById(R.id.edt_name) }
    private val edtSignature: EditText? by lazy { findViewById(R.id.edt_personality_signature) }

    /** The avatar URL to save; the stored one until a new image is uploaded. */
    private var avatarUrl: String? = null

    override fun getLayoutId(): Int = R.layout.personal_data_activity

    override fun initView() {
        setOnClickListener(R.id.fl_avatar, R.id.tv_btn_submit)
    }

    override fun initData() {
        // A missing user leaves both fields empty and avatarUrl null.
        val user = SaveDataHelper.getUserInfo()
        avatarUrl = user?.avatar
        ImageLoader.loadAvatar(this, ivAvatar, avatarUrl)
        edtName?.setText(user?.nickname)
        edtSignature?.setText(user?.signature)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fl_avatar -> ImageSelectActivity.start(this, 1,
                object : ImageSelectActivity.ImageSelectListener {
                    override fun onSelected(data: List<String>) {
                        // Only the first chosen path is uploaded; an empty selection does nothing.
                        data.firstOrNull()?.let { uploadAvatar(File(it)) }
                    }
                })

            R.id.tv_btn_submit -> submit()
        }
    }

    private fun uploadAvatar(file: File) {
        EasyHttp.post(this)
            .api(UpdateImageApi().setFile(file))
            .request(object : HttpCallbackProxy<HttpData<UpdateImageApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<UpdateImageApi.Bean>) {
                    // With no data in the response, the old avatar and URL stay.
                    result.data?.let {
                        avatarUrl = it.showUrl
                        ImageLoader.loadAvatar(this@PersonalDataActivity, ivAvatar, avatarUrl)
                    }
                }
            })
    }

    private fun submit() {
        // The name is trimmed first, so a name of only spaces counts as empty and blocks the save.
        val name = edtName?.text?.toString()?.trim().orEmpty()
        if (name.isEmpty()) {
            toast("请输入昵称")
            return
        }
        EasyHttp.post(this)
            .api(UserUpdateApi().apply {
                nickname = name
                // An empty signature is sent as an empty string, never as null.
                signature = edtSignature?.text?.toString()?.trim().orEmpty()
                avatar = avatarUrl
            })
            .request(object : HttpCallbackProxy<HttpData<Any?>>(this) {
                override fun onHttpSuccess(result: HttpData<Any?>) {
                    // The screen closes only when the response reports success; otherwise it stays
                    // open with the edits.
                    if (result.isSuccess) {
                        toastSuccess("保存成功")
                        finish()
                    }
                }
            })
    }
}
