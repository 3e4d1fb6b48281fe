/*
 * Shows a list of image strings in a horizontal ViewPager2, one page per image, starting at a
 * chosen index with a position counter. start puts the list and the index into the intent.
 * initView reads them back, builds the adapter, registers the callback that updates the counter,
 * and jumps to the start index without animation. Each page is an ImageView filled through
 * ImageLoader, and tapping it closes the screen.
 */
package com.melnenix.liveai.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import image.ImageLoader

/**
 * Shows images full screen, one page each: remote urls or local file paths. Tapping an image
 * closes the screen.
 */
class ImagePreviewActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_IMAGES = "images"
        private const val INTENT_KEY_IN_INDEX = "index"

        fun start(context: Context, image: String?) {
            // A null image becomes an empty list, so the screen is not opened.
            start(context, listOfNotNull(image), 0)
        }

        fun start(context: Context, images: List<String>, index: Int) {
            // Nothing to show: the screen is not opened.
            if (images.isEmpty()) return
            val intent = Intent(context, ImagePreviewActivity::class.java)
            // The list is copied into an ArrayList because putStringArrayListExtra takes that
            // type.
            intent.putStringArrayListExtra(INTENT_KEY_IN_IMAGES, ArrayList(images))
            intent.putExtra(INTENT_KEY_IN_INDEX, index)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val pager: ViewPager2? by lazy { findViewById(R.id.vp_image_preview_pager) }
    private val indicator: TextView? by lazy { findViewById(R.id.tv_image_preview_indicator) }

    override fun getLayoutId(): Int = R.layout.image_preview_activity

    override fun initView() {
        // A missing extra gives an empty pager instead of a crash.
        val images = intent.getStringArrayListExtra(INTENT_KEY_IN_IMAGES) ?: arrayListOf()
        pager?.adapter = PreviewAdapter(images)
        // The counter is 1-based: with three images, position 1 reads 2/3.
        pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A single image needs no "1/1".
                indicator?.visibility = if (images.size > 1) View.VISIBLE else View.GONE
                indicator?.text = "${position + 1}/${images.size}"
            }
        })
        // false skips the scroll animation. ViewPager2 clamps an index outside the list to the
        // nearest valid page.
        pager?.setCurrentItem(intent.getIntExtra(INTENT_KEY_IN_INDEX, 0), false)
    }

    override fun initData() {}

    private inner class PreviewAdapter(private val images: List<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.image_preview_item, parent, false)
            // The holder has no fields because the item view itself is the ImageView.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast needs image_preview_item to have an ImageView as its root view.
            val imageView = holder.itemView as ImageView
            ImageLoader.load(imageView.context, imageView, images[position])
            // The listener is set again on every bind, so a tap on any page finishes the activity.
            imageView.setOnClickListener { finish() }
        }

        override fun getItemCount(): Int = images.size
    }
}
