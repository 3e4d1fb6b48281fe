/*
 * Builds a shareable poster from a character's images, name, a list of chat messages and an invite
 * QR code, then saves it to the gallery when the user taps save. The start method packs three
 * extras under the companion keys, and initData passes the same keys to getString. The QR code is
 * drawn from AppConfig.shareUrl, or from a network request when that is empty. Once the background
 * bitmap loads, its dominant color is kept in vibrantColor and later passed to the screenshot
 * capture. Saving first requests a storage permission, chosen by SDK level.
 */
package com.melnenix.liveai.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.ShareUrlApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.adapter.ChatTextAdapter
import com.melnenix.liveai.ui.dialog.NotificationPermissionDialog
import com.melnenix.liveai.util.ColorUtils
import com.melnenix.liveai.util.ItemStore
import com.melnenix.liveai.util.ScreenUtils
import com.melnenix.liveai.util.ScreenshotUtil
import qrcode.QrCodeUtil
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler
import app.ui.helper.ConfigStore
import app.ui.helper.PermissionCallback
import extensions.scaleIn as animate
import com.bumptech.glide.Glide
import image.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 角色分享海报
 */
class ShareForwardActivity : AppActivity() {

    /**
     * The same three keys are written by start and passed to getString in initData.
     */
    companion object {
        private const val INTENT_KEY_IN_IMAGE_BG = "imageBg"
        private const val INTENT_KEY_IN_IMAGE = "image"
        private const val INTENT_KEY_IN_NAME = "name"

        /**
         * Any of the three values may be null and is stored as given. A non-Activity context gets
         * FLAG_ACTIVITY_NEW_TASK, because starting an activity from outside an activity task
         * requires it.
         */
        fun start(context: Context, image: String?, imageBg: String?, name: String?) {
            val intent = Intent(context, ShareForwardActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_IMAGE, image)
            intent.putExtra(INTENT_KEY_IN_IMAGE_BG, imageBg)
            intent.putExtra(INTENT_KEY_IN_NAME, name)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.share_forward_activity
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    /**
     * Each view is looked up on first access, so none may be touched before the layout from
     * getLayoutId is in place.
     */
    private val ivBg by lazy { findViewById<ImageView>(R.id.iv_bg) }
    private val ivBgImage by lazy { findViewById<ImageView>(R.id.iv_bg_image) }
    private val ivAvatar by lazy { findViewById<ImageView>(R.id.iv_avatar) }
    private val tvName by lazy { findViewById<TextView>(R.id.tv_name) }
    private val rvList by lazy { findViewById<RecyclerView>(R.id.rv_list) }
    private val flTop by lazy { findViewById<FrameLayout>(R.id.fl_top) }
    private val llBottom by lazy { findViewById<LinearLayout>(R.id.ll_bottom) }
    private val nsvBody by lazy { findViewById<NestedScrollView>(R.id.nsv_body) }
    private val flBody by lazy { findViewById<FrameLayout>(R.id.fl_body) }
    private val stvBtnSave by lazy { findViewById<TextView>(R.id.stv_btn_save) }
    /**
     * Set in initView. While it is still null, the setData call in initData is skipped.
     */
    private var adapter: ChatTextAdapter? = null
    private val ivCode by lazy { findViewById<ImageView>(R.id.iv_code) }
    private val tvCode by lazy { findViewById<TextView>(R.id.tv_code) }
    private val ivLogo by lazy { findViewById<ImageView>(R.id.iv_logo) }
    /**
     * Dominant color of the loaded background bitmap. It stays 0 if the load fails or has not
     * finished when the poster is captured.
     */
    private var vibrantColor: Int = 0

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The same background source is loaded twice: once blurred into ivBg, and once as a Bitmap
        // into ivBgImage so the listener can read its pixels.
        ImageLoader.loadBlur(this, ivBg, getString(INTENT_KEY_IN_IMAGE_BG))
        ivBgImage?.let {
            Glide.with(this).asBitmap().load(getString(INTENT_KEY_IN_IMAGE_BG)).listener(object : RequestListener<Bitmap> {
                // Returning false leaves failure handling to Glide's default behaviour.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ) = false

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    // Returning false after reading the color lets Glide still put the bitmap into
                    // ivBgImage.
                    vibrantColor = ColorUtils.pickDominantColor(resource, this@ShareForwardActivity)
                    return false
                }
            }).into(it)
        }
        ImageLoader.loadCircle(this, ivAvatar, getString(INTENT_KEY_IN_IMAGE))
        tvName?.text = "和${getString(INTENT_KEY_IN_NAME)}的对话"
        // Messages come from the shared ItemStore instance. If the safe cast to a MutableList of
        // ChatMessage fails, setData receives null.
        adapter?.setData(ItemStore.getInstance().items as? MutableList<app.chat.ChatMessage>)
        // With no stored user info, the safe call yields null and the string template prints
        // "null" after the label.
        tvCode?.text = "邀请码：${SaveDataHelper.getUserInfo()?.inviteCode}"
        // A cached share URL is reused; only an empty one triggers the request.
        if (AppConfig.shareUrl.isEmpty()) {
            getShareUrlApi()
        } else {
            setQrCode(AppConfig.shareUrl)
        }
        // After 350 ms, flBody runs scaleIn (imported as animate) with 1.8f and 800L. The save
        // button's animation starts only in the completion callback, so it follows the body.
        postDelayed({
            flBody?.animate(1.8f, 800L) {
                stvBtnSave?.animate(0f)
            }
        }, 350)
    }

    private fun getShareUrlApi() {
        EasyHttp.post(this)
            .api(ShareUrlApi())
            .request(object : HttpCallbackProxy<HttpData<ShareUrlApi.Bean?>>(this) {
                // A failed result or a null payload leaves the QR image unchanged. Otherwise the
                // id and url are stored through ConfigStore before drawing, and a null url is
                // drawn as an empty string.
                override fun onHttpSuccess(result: HttpData<ShareUrlApi.Bean?>) {
                    if (!result.isSuccess) {
                        return
                    }
                    val bean = result.data ?: return
                    ConfigStore.setShareId(bean.id)
                    ConfigStore.setShareUrl(bean.url)
                    setQrCode(bean.url ?: "")
                }
            })
    }

    private fun setQrCode(shareUrl: String) {
        // Encoding runs on the IO dispatcher with a size of 80 dp converted to pixels. Only
        // setting the image switches to Main, because views must be updated on the UI thread.
        // Being in lifecycleScope, the work is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = QrCodeUtil.createQrCode(shareUrl, ScreenUtils.dipToPx(this@ShareForwardActivity, 80f))
            withContext(Dispatchers.Main) {
                bitmap?.let { ivCode?.setImageBitmap(it) }
            }
        }
    }

    /**
     * Creates the adapter that initData fills. The body starts GONE and the save button INVISIBLE
     * until the delayed animation in initData runs on them. Nested scrolling is off so the list
     * scrolls with the enclosing NestedScrollView.
     */
    override fun initView() {
        setOnClickListener(R.id.stv_btn_save)
        adapter = ChatTextAdapter(this)
        rvList?.setAdapter(adapter)
        rvList?.isNestedScrollingEnabled = false
        flBody?.visibility = View.GONE
        stvBtnSave?.visibility = View.INVISIBLE
    }

    override fun onClick(view: View) {
        // Taps blocked by ClickThrottler are ignored.
        if (ClickThrottler.isViewBlocked(view)) return
        when (view.id) {
            R.id.stv_btn_save -> {
                // Holds the explanation dialog only when it was shown, so either permission
                // callback can dismiss it. It stays null when the permission was already granted.
                var dialog: NotificationPermissionDialog.NotificationPermissionDialogBuilder? = null
                if (!XXPermissions.isGranted(this, Permission.READ_MEDIA_IMAGES)) {
                    val builder = NotificationPermissionDialog.NotificationPermissionDialogBuilder(this)
                    dialog = builder
                    builder.setTitle("存储权限使用说明")
                        .setContent("在“角色中心-分享海报-保存图片”场景下，需获取存储权限，仅用于保存分享海报到手机，不涉隐私泄露。")
                        .show()
                }
                // Android 9 and lower request WRITE_EXTERNAL_STORAGE, while newer versions request
                // READ_MEDIA_IMAGES. Both branches save only when every requested permission is
                // granted and dismiss the dialog on denial.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    XXPermissions.with(this)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                if (allGranted) {
                                    dialog?.dismiss()
                                    generateAndShareImage()
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                // The super call keeps PermissionCallback's own denial handling
                                // before the dialog is dismissed.
                                super.onDenied(permissions, doNotAskAgain)
                                dialog?.dismiss()
                            }
                        })
                } else {
                    XXPermissions.with(this)
                        .permission(Permission.READ_MEDIA_IMAGES)
                        .request(object : PermissionCallback() {
                            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                                if (allGranted) {
                                    dialog?.dismiss()
                                    generateAndShareImage()
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                super.onDenied(permissions, doNotAskAgain)
                                dialog?.dismiss()
                            }
                        })
                }
            }
        }
    }

    /**
     * 生成海报图片并保存到相册
     */
    private fun generateAndShareImage() {
        val imageView = ivBgImage ?: return
        // Captures the background image, list, top and bottom areas, using vibrantColor as an
        // argument. A null bitmap stops here without saving, and the non-null assertions throw if
        // any of those views is missing.
        val bitmap = ScreenshotUtil.captureScrollableBitmap(imageView, rvList!!, flTop!!, llBottom!!, vibrantColor) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            // Writing to the gallery happens on IO. The scanner broadcast announces the new uri so
            // gallery apps can index it. The toast and recycling happen back on Main, and only
            // when a uri was returned.
            val uri = ScreenshotUtil.saveBitmapToGallery(this@ShareForwardActivity, bitmap)
            uri?.let {
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            }
            withContext(Dispatchers.Main) {
                if (uri != null) {
                    toast("保存成功")
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * Stops any animation still running on the two animated views.
     */
    override fun onDestroy() {
        super.onDestroy()
        flBody?.clearAnimation()
        stvBtnSave?.clearAnimation()
    }
}
