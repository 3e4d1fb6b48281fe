/*
 * Builds a share poster from a character or plot record looked up by id, adds a QR code for the
 * share link, and saves the rendered poster to the gallery. initData draws the QR code from the
 * cached link or fetches the link first, then picks the plot or character request by the type
 * extra. Both responses fill the same views through setInfoView, and a failed info request closes
 * the screen. The save button requests the storage or media permission that fits the Android
 * version. The two callback classes then call generateAndShareImage, which captures rlParent as a
 * bitmap and inserts it into MediaStore.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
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
import com.melnenix.liveai.http.api.PlotInfoApi
import com.melnenix.liveai.http.api.ShareUrlApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.dialog.NotificationPermissionDialog
import com.melnenix.liveai.util.ColorUtils
import com.melnenix.liveai.util.ScreenUtils
import qrcode.QrCodeUtil
import app.media.ImageFileHelper
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler
import app.ui.helper.ConfigStore
import app.ui.helper.PermissionCallback
import com.bumptech.glide.Glide
import image.ImageLoader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException

/**
 * 分享海报：展示角色或剧情信息和二维码，并可将海报保存到相册
 */
class ShareAiActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        /**
         * Only the value "2" selects a plot; any other value, including the default empty string,
         * shows a character.
         */
        private const val INTENT_KEY_IN_TYPE = "type"

        /**
         * id defaults to null. It reaches the character request as null but reaches the plot
         * request as an empty string.
         */
        fun start(context: Context, id: String? = null, type: String? = "") {
            val intent = Intent(context, ShareAiActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_TYPE, type)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android rejects the start.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up once, on first access, and the result is reused after that. A missing
     * id yields null, which the ?. calls below skip.
     */
    private val ivBg: ImageView? by lazy { findViewById<ImageView>(R.id.iv_bg) }
    private val ivImage: ImageView? by lazy { findViewById<ImageView>(R.id.iv_image) }
    /**
     * Internal rather than private, so it can be reached from outside the class within the module.
     */
    internal val ivCode: ImageView? by lazy { findViewById<ImageView>(R.id.iv_code) }
    private val srlContent: ShapeRelativeLayout? by lazy { findViewById<ShapeRelativeLayout>(R.id.srl_content) }
    private val stv_btn_save: TextView? by lazy { findViewById<TextView>(R.id.stv_btn_save) }
    private val rlParent: RelativeLayout? by lazy { findViewById<RelativeLayout>(R.id.rl_parent) }
    private val tvCode: TextView? by lazy { findViewById<TextView>(R.id.tv_code) }
    private val tvName: TextView? by lazy { findViewById<TextView>(R.id.tv_name) }
    private val tvContent: TextView? by lazy { findViewById<TextView>(R.id.tv_content) }
    private val ivLogo: ImageView? by lazy { findViewById<ImageView>(R.id.iv_logo) }

    override fun getLayoutId(): Int {
        return R.layout.share_ai_activity
    }

    override fun initView() {
        setOnClickListener(R.id.stv_btn_save)
    }

    override fun initData() {
        // Use the cached share URL for the QR code, or fetch it first
        if (AppConfig.getShareUrl().isEmpty()) {
            getShareUrlApi()
        } else {
            setQrCode(AppConfig.getShareUrl())
        }

        val id = getString(INTENT_KEY_IN_ID)
        val type = getString(INTENT_KEY_IN_TYPE)
        // Any type other than "2", including null, falls through to the character request.
        if (type == "2") {
            getPlotInfo(id ?: "")
        } else {
            getAiInfo(id)
        }
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onClick(view: View) {
        // A tap on a view that ClickThrottler reports as blocked is dropped, so the permission
        // flow below does not start for that tap.
        if (ClickThrottler.isViewBlocked(view)) {
            return
        }
        when (view.id) {
            R.id.stv_btn_save -> {
                // Save the rendered poster view to the gallery
                val notificationPermissionDialog = Ref.ObjectRef<NotificationPermissionDialog.NotificationPermissionDialogBuilder?>()
                // The explanation dialog depends on READ_MEDIA_IMAGES on every API level, even on
                // levels where the request below is for WRITE_EXTERNAL_STORAGE.
                if (!XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES)) {
                    val builder = NotificationPermissionDialog.NotificationPermissionDialogBuilder(this)
                    notificationPermissionDialog.element = builder
                    builder.setTitle("存储权限使用说明")
                        .setContent("在“角色中心-分享海报-保存图片”场景下，需获取存储权限，仅用于保存分享海报到手机，不涉隐私泄露。")
                        .show()
                }
                val permission: XXPermissions
                val callback: PermissionCallback
                // API 28 (P) and lower request WRITE_EXTERNAL_STORAGE; newer versions request
                // READ_MEDIA_IMAGES.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    permission = XXPermissions.with(this).permission(Permission.WRITE_EXTERNAL_STORAGE)
                    callback = SaveStoragePermissionCallback(notificationPermissionDialog, this)
                } else {
                    permission = XXPermissions.with(this).permission(Permission.READ_MEDIA_IMAGES)
                    callback = ReadMediaPermissionCallback(notificationPermissionDialog, this)
                }
                // The dialog was shown before this call, so the explanation stays on screen while
                // the system prompt is open. The result arrives through the chosen callback.
                permission.request(callback)
            }

            else -> {}
        }
    }

    /**
     * Does nothing when rlParent is null. The capture includes whatever is drawn at that moment,
     * so the QR code appears only if setQrCode has already set it.
     */
    internal fun generateAndShareImage() {
        rlParent?.let { container ->
            try {
                val bitmap = ImageFileHelper.captureView(container)
                // The title adds the current milliseconds to "Share", so two saves a second apart
                // get different names.
                val uri = MediaStore.Images.Media.insertImage(
                    container.context.contentResolver, bitmap,
                    "Share" + System.currentTimeMillis(), "Share"
                )
                Uri.parse(uri)
                toastSuccess("已保存")
            } catch (e: Exception) {
                // Any failure in capturing or inserting is reported to Bugly and shown as a
                // generic error toast; the screen stays open.
                CrashReport.postCatchedException(e)
                toast("截图出现未知错误")
            }
        }
    }

    /**
     * 获取角色信息
     */
    private fun getAiInfo(id: String?) {
        // A success whose data is null leaves the name, text and images unfilled.
        EasyHttp.post(this).api(AiInfoApi().apply { setId(id) })
            .request(object : HttpCallbackProxy<HttpData<AiInfoApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<AiInfoApi.Bean>) {
                    result.getData()?.let {
                        setInfoView(it, null)
                    }
                }

                // The base handling runs first, then the screen closes, because a poster has
                // nothing to show without the record.
                override fun onHttpFail(e: Throwable) {
                    super.onHttpFail(e)
                    finish()
                }
            })
    }

    /**
     * 获取剧情信息
     */
    private fun getPlotInfo(id: String) {
        // Mirrors getAiInfo, but passes the plot bean as planInfo.
        EasyHttp.post(this).api(PlotInfoApi().apply { setId(id) })
            .request(object : HttpCallbackProxy<HttpData<PlotInfoApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<PlotInfoApi.Bean>) {
                    result.getData()?.let {
                        setInfoView(null, planInfo = it)
                    }
                }

                override fun onHttpFail(e: Throwable) {
                    super.onHttpFail(e)
                    finish()
                }
            })
    }

    /**
     * 获取分享链接
     */
    private fun getShareUrlApi() {
        // No failure handler is overridden here, so a failed request leaves the QR code blank and
        // the screen open.
        EasyHttp.post(this)
            .api(ShareUrlApi())
            .request(object : HttpCallbackProxy<HttpData<ShareUrlApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<ShareUrlApi.Bean>) {
                    // 请求成功的时候回调
                    if (result.isSuccess()) {
                        val data = result.getData()
                        data?.let {
                            ConfigStore.saveShareInfo(it.getShareInfo())
                            ConfigStore.saveShareUrl(it.getShareUrl())
                            // A null link becomes an empty string before it is encoded.
                            setQrCode(it.getShareUrl() ?: "")
                        }
                    }
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun setInfoView(info: AiInfoApi.Bean?, planInfo: PlotInfoApi.Bean?) {
        // A string template prints the text "null" when the user info or its invite code is null.
        tvCode?.text = "邀请码：${SaveDataHelper.getUserInfo()?.inviteCode}"
        // setInfoView is always called with exactly one non-null argument. If both were set, the
        // character branch below would run second and overwrite the name, text and images.
        if (planInfo != null) {
            tvName?.text = planInfo.getName()
            tvContent?.text = planInfo.getIntroduction()

            // 分享出去的背景图使用封面
            ImageLoader.loadImage(this, ivBg, planInfo.getCoverImage())
            // The cover is loaded a second time as a Bitmap so its dominant color can be read.
            // That color, with the default alpha added by ColorUtils, tints the content card.
            ivImage?.let {
                Glide.with(this).asBitmap()
                    .load(planInfo.getCoverImage())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object : RequestListener<Bitmap?> {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // With a null resource, ColorUtils alone decides which color comes
                            // back.
                            val mainColor = ColorUtils.pickDominantColor(resource, this@ShareAiActivity)
                            srlContent?.let { scView ->
                                scView.shapeDrawableBuilder?.setSolidColor(ColorUtils.withDefaultAlpha(mainColor))
                                    ?.intoBackground()
                            }
                            // Returning false lets Glide go on and set the bitmap into ivImage.
                            return false
                        }

                        override fun onLoadFailed(
                            exception: GlideException?,
                            model: Any?,
                            target: Target<Bitmap?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves failure handling to Glide; the card keeps its
                            // earlier background.
                            return false
                        }
                    }).into(it)
            }

        }
        // The character branch fills the same views from the bean's value getters, using the
        // background image as the cover.
        info?.let {
            tvName?.text = it.getNicknameValue()
            tvContent?.text = it.getIntroductionValue()
            // 分享出去的海报使用封面
            ImageLoader.loadImage(this, ivBg, it.getBgImageValue())
            ivImage?.let { it1 ->
                //处理设置海报背景为主色调
                Glide.with(this).asBitmap()
                    .load(it.getBgImageValue())
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object : RequestListener<Bitmap?> {

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The tinting works the same way as in the plot branch, using the
                            // character's background image.
                            val mainColor = ColorUtils.pickDominantColor(resource, this@ShareAiActivity)
                            srlContent?.let { scView ->
                                scView.shapeDrawableBuilder?.setSolidColor(ColorUtils.withDefaultAlpha(mainColor))
                                    ?.intoBackground()
                            }
                            // Returning false lets Glide put the bitmap into ivImage itself.
                            return false
                        }

                        override fun onLoadFailed(
                            exception: GlideException?,
                            model: Any?,
                            target: Target<Bitmap?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The card keeps its earlier color when loading fails.
                            return false
                        }

                    }).into(it1)
            }
        }
    }

    /**
     * 设置二维码
     */
    private fun setQrCode(shareUrl: String) {
        // The bitmap is built on the IO dispatcher at 75 dp converted to pixels. lifecycleScope
        // cancels the work if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            // 这段代码将在子线程中执行
            val size = ScreenUtils.dipToPx(this@ShareAiActivity, 75f)
            val createQRImage = QrCodeUtil.createQrCode(
                shareUrl,
                size
            )
            // 切换到主线程更新 UI
            withContext(Dispatchers.Main) {
                // A null result from QrCodeUtil leaves the previous image in ivCode.
                if (createQRImage != null) {
                    ivCode?.setImageBitmap(createQRImage)
                }
            }
        }

    }
}
