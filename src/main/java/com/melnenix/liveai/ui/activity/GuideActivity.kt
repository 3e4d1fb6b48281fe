/*
 * Shows the first-run guide: a ViewPager2 with one image per entry in PAGES, a row of indicator
 * dots and a button that shows only on the last page. initView builds one dot per page and
 * registers a page callback that calls showPage. It also calls showPage(0) directly, so the dots
 * and the button are right before any swipe. The button opens one-key login and closes the guide.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.util.LoginUtils

/**
 * First-run guide: swipes through the guide pages, and the button on the last page leads on to
 * sign-in. Splash opens it once, on the first launch.
 */
class GuideActivity : AppActivity() {

    companion object {
        /**
         * This array is the single source for the page count, the adapter's items, the number of
         * dots and the last-page test.
         */
        private val PAGES = intArrayOf(R.mipmap.guide_page_img_1, R.mipmap.guide_page_img_2, R.mipmap.guide_page_img_3)

        fun start(context: Context) {
            val intent = Intent(context, GuideActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val viewPager: ViewPager2? by lazy { findViewById(R.id.vp_guide_pager) }
    private val indicatorView: LinearLayout? by lazy { findViewById(R.id.cv_guide_indicator) }
    private val completeView: View? by lazy { findViewById(R.id.btn_guide_complete) }

    override fun getLayoutId(): Int {
        return R.layout.guide_activity
    }

    override fun initView() {
        setOnClickListener(completeView)
        viewPager?.adapter = GuideAdapter()
        // One ImageView per page is added to the indicator row, with the dp_4 dimension as padding
        // on the left and right.
        for (i in PAGES.indices) {
            val padding = resources.getDimensionPixelSize(R.dimen.dp_4)
            indicatorView?.addView(ImageView(this).apply { setPadding(padding, 0, padding, 0) })
        }
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
        // Draws the first page's state straight away, without waiting for a page change.
        showPage(0)
    }

    override fun initData() {}

    /** Marks the page's dot; the button shows on the last page only. */
    private fun showPage(position: Int) {
        indicatorView?.let {
            // The cast is valid because initView adds only ImageViews to the indicator row.
            for (i in 0 until it.childCount) {
                (it.getChildAt(i) as ImageView).setImageResource(
                    if (i == position) R.drawable.guide_indicator_onboarding_selected_icon
                    else R.drawable.guide_indicator_onboarding_unselected_icon
                )
            }
        }
        // With three pages, the button shows only at position 2. INVISIBLE rather than GONE keeps
        // its space in the layout, so nothing shifts when it appears.
        completeView?.visibility = if (position == PAGES.size - 1) View.VISIBLE else View.INVISIBLE
    }

    override fun onClick(view: View) {
        if (view === completeView) {
            // The guide is finished after opening login, so pressing back from login does not
            // return to it.
            LoginUtils.openOneKeyLogin(this)
            finish()
        }
    }

    private class GuideAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The guide_item layout's root is cast to ImageView in onBindViewHolder, so it must be
            // an ImageView.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.guide_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageResource(PAGES[position])
        }

        override fun getItemCount(): Int = PAGES.size
    }
}
