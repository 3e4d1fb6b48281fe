/*
 * A full-screen banner detail page: start() packs an image address and a title into the launching
 * Intent. initData() shows the title in the title bar and has Glide load the image into the single
 * ImageView. If loading runs out of memory, it frees memory and reports the error instead of
 * crashing.
 */
package com.melnenix.liveai.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.util.MemoryReleaser
import com.bumptech.glide.Glide

/**
 * banner 详情页
 */
class BannerInfoActivity : AppActivity() {

    private val ivImage: ImageView? by lazy { findViewById(R.id.iv_image) }

    companion object {
        private const val INTENT_KEY_IN_URL = "url"
        private const val INTENT_KEY_IN_TITLE = "title"

        fun start(context: Context, url: String?, title: String?) {
            val intent = Intent(context, BannerInfoActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL, url)
            intent.putExtra(INTENT_KEY_IN_TITLE, title)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.banner_info_activity
    }

    override fun initView() {
    }

    override fun initData() {
        titleBar?.setTitle(getString(INTENT_KEY_IN_TITLE))
        try {
            // Int.MIN_VALUE for both sizes is Glide's original-size marker, so the image is not
            // downscaled to the view. It is cached both in memory and on disk, as source and
            // transformed data.
            Glide.with(this).asDrawable().load(getString(INTENT_KEY_IN_URL)).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(Int.MIN_VALUE, Int.MIN_VALUE)
                .into(ivImage!!)
        } catch (e: OutOfMemoryError) {
            // Free memory first, then report the caught error to Bugly as a handled exception so
            // the activity stays open.
            MemoryReleaser.releaseMemory(this)
            CrashReport.postCatchedException(e)
        }

    }
}
