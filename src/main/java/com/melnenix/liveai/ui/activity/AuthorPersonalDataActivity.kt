/*
 * Shows one author's published content on two tabs, each a list fragment for the same author id:
 * type "0" on the first tab and type "1" on the second. The tab strip, a RecyclerView driven by
 * TabAdapter, and the ViewPager drive each other. A tab tap moves the pager, and a page change
 * marks the matching tab. The order in which the fragments and the tab titles are added is what
 * pairs each tab with its page.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.FragmentAdapter
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.common.adapter.TabAdapter
import com.melnenix.liveai.ui.fragment.AuthorPersonalDataListFragment

/**
 * An author's page: the characters ("0") and the plots ("1") the author published, one tab each.
 */
class AuthorPersonalDataActivity : AppActivity(), TabAdapter.OnTabSelectedListener,
    ViewPager.OnPageChangeListener {

    companion object {
        private const val INTENT_KEY_IN_ID = "id"

        /**
         * The id may be null. It is stored as an extra under INTENT_KEY_IN_ID, and initView reads
         * it back by the same key.
         */
        fun start(context: Context, id: String?) {
            val intent = Intent(context, AuthorPersonalDataActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val rvTab: RecyclerView? by lazy { findViewById(R.id.rvTab) }
    private val vpPager: ViewPager? by lazy { findViewById(R.id.vpPager) }
    private var tabAdapter: TabAdapter? = null

    override fun getLayoutId() = R.layout.author_personal_data_activity

    override fun initView() {
        setOnClickListener(R.id.ivBtnBack)
        val pagerAdapter = FragmentAdapter<AppFragment<*>>(this)
        // Page 0 must stay the "0" list and page 1 the "1" list, because tab positions are mapped
        // straight to pager positions.
        pagerAdapter.addFragment(AuthorPersonalDataListFragment.newInstance(getString(INTENT_KEY_IN_ID), "0"))
        pagerAdapter.addFragment(AuthorPersonalDataListFragment.newInstance(getString(INTENT_KEY_IN_ID), "1"))
        vpPager?.adapter = pagerAdapter
        vpPager?.addOnPageChangeListener(this)
        // The titles are added in page order, so title index i labels pager page i.
        tabAdapter = TabAdapter(this, 3, false).apply {
            setTitle(getString(R.string.author_tab_ai))
            setTitle(getString(R.string.author_tab_plot))
            setOnTabSelectedListener(this@AuthorPersonalDataActivity)
        }
        rvTab?.adapter = tabAdapter
    }

    override fun initData() {}

    override fun onClick(view: View) {
        if (view.id == R.id.ivBtnBack) finish()
    }

    /**
     * Tab taps move the pager; the pager's onPageSelected then marks the tab, so swipes and taps
     * end in the same state.
     */
    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        vpPager?.currentItem = position
        return true
    }

    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
