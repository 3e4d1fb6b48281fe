/*
 * Shows an invite poster: a poster image, a QR code for a share link and the user's invite code,
 * with a button that saves a capture of the layout to the gallery. On data init the share link
 * comes from AppConfig, or, when that is empty, from a network request whose result is stored
 * through ConfigStore before the QR code is drawn. QR generation runs on the IO dispatcher and the
 * bitmap is posted back to the main thread. Saving first asks for a storage or media permission,
 * chosen by SDK level, and only captures the layout after every requested permission is granted.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.hjq.shape.layout.ShapeRelativeLayout
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.ShareUrlApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.dialog.NotificationPermissionDialog
import com.melnenix.liveai.util.ScreenUtils
import app.media.ImageFileHelper
import qrcode.QrCodeUtil
import com.bumptech.glide.Glide
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler
import app.ui.helper.ConfigStore
import app.ui.helper.PermissionCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.load.engine.DiskCacheStrategy

class ShareInviteActivity : AppActivity() {
    private val ivImage: ImageView? by lazy { findViewById(R.id.iv_image) }
    private val ivCode: ImageView? by lazy { findViewById(R.id.iv_code) }
    private val srlContent by lazy { findViewById<ShapeRelativeLayout>(R.id.srl_content) }
    private val stvBtnSave by lazy { findViewById<TextView>(R.id.stv_btn_save) }
    /**
     * Root of the area that is captured into the saved image, so only views inside it appear in
     * the gallery copy.
     */
    private val rlParent: RelativeLayout? by lazy { findViewById(R.id.rl_parent) }
    private val tvCode: TextView? by lazy { findViewById(R.id.tv_code) }
    private val ivLogo by lazy { findViewById<ImageView>(R.id.iv_logo) }

    override fun getLayoutId(): Int = R.layout.share_invite_activity

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setOnClickListener(R.id.stv_btn_save)
        // The template inserts whatever getUserInfo() yields, and the reward count comes from
        // AppConfig each time the view is initialised.
        tvCode?.text =
            "邀请码:${SaveDataHelper.getUserInfo()?.inviteCode}(输入邀请码奖励${AppConfig.getInviteReward()}个糖果）"
    }

    override fun initData() {
        // An empty cached link means no link is known yet, so it is fetched; any non-empty value
        // is drawn directly without a request.
        if (AppConfig.getShareUrl().isEmpty()) {
            getShareUrlApi()
        }else{
            setQrCode(AppConfig.getShareUrl())
        }
        // With an empty poster URL no load is started and ivImage keeps its layout default.
        if(AppConfig.getPosterUrl().isNotEmpty()){
            // Passing Int.MIN_VALUE for both sizes is Glide's original-size value, so the poster
            // is decoded at its source dimensions instead of being scaled to the view, and it is
            // cached on disk in both source and transformed forms.
            Glide.with(this)
                .asBitmap()
                .load(AppConfig.getPosterUrl())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Int.MIN_VALUE, Int.MIN_VALUE)
                .into(ivImage!!)
        }
    }

    private fun getShareUrlApi() {
        EasyHttp.post(this)
            .api(ShareUrlApi())
            .request(object : HttpCallbackProxy<HttpData<ShareUrlApi.Bean?>>(this) {
                override fun onHttpSuccess(data: HttpData<ShareUrlApi.Bean?>) {
                    // Nothing is stored or drawn unless the response reports success and carries a
                    // non-null body.
                    if (data.isSuccess) {
                        val bean = data.data ?: return
                        ConfigStore.setInviteCode(bean.inviteCode)
                        ConfigStore.setShareUrl(bean.shareUrl)
                        // A null shareUrl becomes an empty string, so the QR code is still
                        // generated, just for empty content.
                        setQrCode(bean.shareUrl ?: "")
                    }
                }
            })
    }

    //在后台生成二维码，再回到主线程显示
    private fun setQrCode(shareUrl: String) {
        // Launched in lifecycleScope, so the work is cancelled when the activity is destroyed and
        // never touches a dead view.
        lifecycleScope.launch(Dispatchers.IO) {
            // The QR code is sized at 75 dp converted to this screen's pixels.
            var bitmap = QrCodeUtil.createQrCode(shareUrl, ScreenUtils.dipToPx(this@ShareInviteActivity, 75f))
            withContext(Dispatchers.Main) {
                // If generation returned null the image view is left unchanged.
                bitmap?.apply { ivCode?.setImageBitmap(this) }
            }
        }
    }


    override fun onClick(view: View) {
        // Repeated taps inside the throttle window are ignored, which keeps permission requests
        // from stacking.
        if (ClickThrottler.isViewBlocked(view)) return
        when (view.id) {
            R.id.stv_btn_save -> {
                // Stays null when READ_MEDIA_IMAGES is already granted, so the later dismiss calls
                // do nothing in that case.
                var nDialog: NotificationPermissionDialog.NotificationPermissionDialogBuilder? = null
                if (!XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES)) {
                    val builder = NotificationPermissionDialog.NotificationPermissionDialogBuilder(this)
                    nDialog = builder
                    builder.setTitle("存储权限使用说明")
                        .setContent("在“我的-邀请-分享海报-保存图片”场景下，需获取存储权限，仅用于保存分享海报到手机，不涉隐私泄露。")
                        .show()
                }
                // API 28 and below request WRITE_EXTERNAL_STORAGE; newer levels request
                // READ_MEDIA_IMAGES.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                // A partial grant leaves the explanation dialog open and saves
                                // nothing.
                                if (allGranted) {
                                    nDialog?.dismiss()
                                    generateAndShareImage()
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                // The explanation dialog is closed before the shared denial
                                // handling in PermissionCallback runs.
                                nDialog?.dismiss()
                                super.onDenied(permissions, doNotAskAgain)
                            }
                        })
                } else {
                    XXPermissions.with(this).permission(Permission.READ_MEDIA_IMAGES)
                        .request(object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                if (allGranted) {
                                    nDialog?.dismiss()
                                    generateAndShareImage()
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                nDialog?.dismiss()
                                super.onDenied(permissions, doNotAskAgain)
                            }
                        })
                }
            }
        }
    }

    //生成分享图片并保存到相册
    private fun generateAndShareImage() {
        try {
            // When rlParent is null nothing is saved and no toast is shown.
            rlParent?.apply {
                val bitmap = ImageFileHelper.captureView(this)
                val uri = Uri.parse(
                    MediaStore.Images.Media.insertImage(
                        context.contentResolver, bitmap, "Share" + System.currentTimeMillis(), "Share"
                    )
                )
                toastSuccess("已保存")
            }
        } catch (e: Exception) {
            // Any failure while capturing or inserting is reported to Bugly and shown as a generic
            // error toast instead of crashing.
            CrashReport.postCatchedException(e)
            toast("截图出现未知错误")
        }
    }


    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_BEAN = "bean"
        fun start(
            context: Context,
            bean: AiInfoApi.Bean? = null,
            id: String? = null,
        ) {
            // Bean and id are optional and are added as extras even when null.
            val intent = Intent(context, ShareInviteActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_BEAN, bean)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
