/*
 * Crops an image for a caller. initData picks the source, loads it through Glide as a bitmap of at
 * most 2048 by 2048, and crop keeps the centred region of the wanted ratio. The result is kept in
 * cropped for the preview. Confirm writes that bitmap as a JPEG in cacheDir and returns its path
 * as RESULT_OK. Any failure goes through fail, which returns an error text with RESULT_CANCELED.
 * start reads the result back and calls CropListener.
 */
package com.melnenix.liveai.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melnenix.liveai.app.AppActivity
import com.zhike.naitangai.R
import java.io.File
import java.io.FileOutputStream

/**
 * Crops an image (a URL or a local file) to the centre part of the wanted shape: a square for
 * type "1" (avatars), the screen's shape otherwise. The preview shows the crop; confirming writes
 * it as a JPEG file in the cache and hands that file back.
 */
class ImageCropActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_IMAGE_URL = "imageUrl"
        private const val INTENT_KEY_IN_IMAGE_FILE = "imageFile"
        private const val INTENT_KEY_IN_TYPE = "type"
        private const val INTENT_KEY_OUT_FILE = "file"
        private const val INTENT_KEY_OUT_ERROR = "error"

        /** A local file that exists is used before the URL. */
        fun start(activity: BaseActivity, imageUrl: String?, imageFile: File?, type: String?, listener: CropListener?) {
            val intent = Intent(activity, ImageCropActivity::class.java)
                .putExtra(INTENT_KEY_IN_IMAGE_URL, imageUrl)
                .putExtra(INTENT_KEY_IN_IMAGE_FILE, imageFile?.path)
                .putExtra(INTENT_KEY_IN_TYPE, type)
            // Success needs both RESULT_OK and a path. Otherwise the error text, when present,
            // goes to onCropDetails. Leaving with the back button sends no data, so neither
            // listener method is called.
            activity.startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    val path = data?.getStringExtra(INTENT_KEY_OUT_FILE)
                    val error = data?.getStringExtra(INTENT_KEY_OUT_ERROR)
                    if (resultCode == RESULT_OK && path != null) {
                        val file = File(path)
                        listener?.onCropSuccess(Uri.fromFile(file), file.path, file)
                    } else if (error != null) {
                        listener?.onCropDetails(error)
                    }
                }
            })
        }
    }

    private val imageView: ImageView? by lazy { findViewById(R.id.ivImage) }
    /**
     * Null until Glide delivers the bitmap, so a confirm tap before then does nothing.
     */
    private var cropped: Bitmap? = null

    override fun getLayoutId() = R.layout.image_crop_activity

    override fun initView() {
        setOnClickListener(R.id.ivBtnBack, R.id.tvBtnConfirm)
    }

    override fun initData() {
        val file = getString(INTENT_KEY_IN_IMAGE_FILE)?.let { File(it) }
        // A path that is not an existing regular file falls back to the URL extra.
        val source: Any? = if (file != null && file.isFile) file else getString(INTENT_KEY_IN_IMAGE_URL)
        // Neither a usable file nor a non-empty URL: the screen fails at once, without loading
        // anything.
        if (source == null || (source is String && source.isEmpty())) {
            fail()
            return
        }
        // AT_MOST with a 2048 by 2048 target asks Glide to decode a large photo at a reduced size,
        // no bigger than the target, before cropping.
        Glide.with(this).asBitmap().load(source).downsample(DownsampleStrategy.AT_MOST)
            .into(object : CustomTarget<Bitmap>(2048, 2048) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    cropped = crop(resource)
                    imageView?.setImageBitmap(cropped)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    fail()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
    }

    /** The largest centred part of [source] with the wanted width to height ratio. */
    private fun crop(source: Bitmap): Bitmap {
        val metrics = resources.displayMetrics
        val ratio = if (getString(INTENT_KEY_IN_TYPE) == "1") 1f
        else metrics.widthPixels.toFloat() / metrics.heightPixels
        var width = source.width
        var height = (width / ratio).toInt()
        if (height > source.height) {
            height = source.height
            width = (height * ratio).toInt()
        }
        // Both sizes are held at 1 or more, because Bitmap.createBitmap rejects a width or height
        // of zero.
        return Bitmap.createBitmap(source, (source.width - width) / 2, (source.height - height) / 2,
            width.coerceAtLeast(1), height.coerceAtLeast(1))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnBack -> finish()
            R.id.tvBtnConfirm -> {
                val bitmap = cropped ?: return
                // The current time in milliseconds in the name keeps each crop in its own file in
                // the app's cache directory.
                val file = File(cacheDir, "crop_" + System.currentTimeMillis() + ".jpg")
                try {
                    // Quality 90. A false return from compress and any exception while writing are
                    // both reported through fail; use closes the stream in every case.
                    if (!FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }) {
                        fail()
                        return
                    }
                } catch (e: Exception) {
                    fail()
                    return
                }
                setResult(RESULT_OK, Intent().putExtra(INTENT_KEY_OUT_FILE, file.path))
                finish()
            }
        }
    }

    /** Closes the screen and tells the caller the image could not be cropped. */
    private fun fail() {
        val error = getString(R.string.image_crop_error_not_support)
        toast(error)
        // The error extra is what start passes to onCropDetails.
        setResult(RESULT_CANCELED, Intent().putExtra(INTENT_KEY_OUT_ERROR, error))
        finish()
    }

    /** onCropDetails receives why an image could not be cropped. */
    interface CropListener {
        fun onCropSuccess(imageUri: Uri, imagePath: String, imageFile: File?)
        fun onCropDetails(desc: String)
    }
}
