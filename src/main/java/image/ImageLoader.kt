/*
 * Wraps Glide requests for image views. Every entry point returns early when the context, view or
 * source is null, and the many overloads lead into load (plain or rounded), loadCircle, loadBlur
 * or the tinting loadImage. Each request starts from Glide.with(imageView), so it follows the
 * lifecycle of the view's host, and a new load into the same view replaces the earlier request.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.melnenix.liveai.util.ColorUtils
import java.security.MessageDigest

/**
 * Glide loads of urls, files and uris into image views. A missing view or source loads nothing.
 */
object ImageLoader {

    fun load(context: Context?, imageView: ImageView?, source: Any?, radiusPx: Int = 0) {
        if (context == null || imageView == null || source == null) return
        val request = Glide.with(imageView).load(source)
        // A positive radius first crops to the view's size and then rounds, so the corners match
        // the visible edges. A radius of 0 or below skips both transforms and loads the image
        // unchanged.
        if (radiusPx > 0) {
            request.transform(CenterCrop(), RoundedCorners(radiusPx)).into(imageView)
        } else {
            request.into(imageView)
        }
    }

    fun loadImage(context: Context?, imageView: ImageView?, source: Any?, radiusPx: Int) =
        load(context, imageView, source, radiusPx)

    /** Loads [source] and tints [bottomLayout]'s background with the image's dominant colour. */
    fun loadImage(context: Context?, imageView: ImageView?, source: Any?, bottomLayout: View? = null) {
        // Without a layout to tint, this is the plain load. With one, the bitmap itself is needed,
        // so the request uses asBitmap and a custom target that sets the image by hand.
        if (bottomLayout == null) {
            load(context, imageView, source)
            return
        }
        if (context == null || imageView == null || source == null) return
        Glide.with(imageView).asBitmap().load(source).into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                view.setImageBitmap(resource)
                // The colour is the one ColorUtils.pickDominantColor derives from the loaded
                // bitmap, passed through ColorUtils.withDefaultAlpha.
                val color = ColorUtils.withDefaultAlpha(ColorUtils.pickDominantColor(resource, view.context))
                // mutate gives the layout's background its own state, so the tint does not reach
                // other views sharing the same drawable. A layout without a background gets no
                // tint.
                bottomLayout.background?.mutate()?.setTint(color)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.setImageDrawable(errorDrawable)
            }

            // Once Glide clears the request, the bitmap may be reused, so the view drops it and
            // shows the placeholder.
            override fun onResourceCleared(placeholder: Drawable?) {
                view.setImageDrawable(placeholder)
            }
        })
    }

    fun loadWithLayout(context: Context?, imageView: ImageView?, source: Any?, bottomLayout: View?) =
        loadImage(context, imageView, source, bottomLayout)

    fun loadBackground(context: Context?, imageView: ImageView?, source: Any?, bottomLayout: View? = null) =
        loadImage(context, imageView, source, bottomLayout)

    fun loadAvatar(context: Context?, imageView: ImageView?, source: Any?) =
        loadCircle(context, imageView, source)

    fun loadCircle(context: Context?, imageView: ImageView?, source: Any?) {
        if (context == null || imageView == null || source == null) return
        Glide.with(imageView).load(source).transform(CircleCrop()).into(imageView)
    }

    fun loadRoundedImage(context: Context?, imageView: ImageView?, source: Any?, radiusPx: Int) =
        load(context, imageView, source, radiusPx)

    fun loadRounded(context: Context?, imageView: ImageView?, source: Any?, radiusPx: Int) =
        load(context, imageView, source, radiusPx)

    fun loadRoundImage(context: Context?, imageView: ImageView?, source: Any?, radiusPx: Int) =
        load(context, imageView, source, radiusPx)

    /** Loads [source] blurred, as a backdrop. */
    fun loadBlur(context: Context?, imageView: ImageView?, source: Any?) {
        if (context == null || imageView == null || source == null) return
        Glide.with(imageView).load(source).transform(CenterCrop(), BlurTransformation()).into(imageView)
    }

    /** A cheap blur: the bitmap scaled down 8 times and back up with filtering. */
    private class BlurTransformation : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // Scales down 8 times with filtering and back up to the original size, e.g. 800x600
            // becomes 100x75 and then 800x600 again, which smears detail. coerceAtLeast keeps a
            // side under 8 px from becoming 0, which createScaledBitmap rejects.
            val small = Bitmap.createScaledBitmap(
                toTransform, (toTransform.width / 8).coerceAtLeast(1), (toTransform.height / 8).coerceAtLeast(1), true
            )
            return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
        }

        /**
         * Glide keys cached results by this id. equals and hashCode make every blur instance
         * interchangeable, since it has no parameters.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("image.ImageLoader.Blur".toByteArray())
        }

        override fun equals(other: Any?): Boolean = other is BlurTransformation

        override fun hashCode(): Int = "image.ImageLoader.Blur".hashCode()
    }
}
