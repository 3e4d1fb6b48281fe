/*
 * Hosts two pages in a ViewPager, the message list and the followed list, with a RecyclerView tab
 * strip kept in step both ways. Tapping a tab sets the pager's current item, and a page change
 * updates the selected tab. Tabs and pages are added separately, and positions map one to one, so
 * both must be added in the same order. onDestroy detaches the pager adapter and both listeners.
 */
package com.melnenix.liveai.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import base.FragmentAdapter
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.app.TitleBarFragment
import com.melnenix.liveai.common.adapter.TabAdapter

class MessageFragment : TitleBarFragment<AppActivity>(), TabAdapter.OnTabListener,
    ViewPager.OnPageChangeListener {

    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    private val tabView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvTab) }
    private val viewPager: ViewPager? by lazy { findViewById<ViewPager>(R.id.vpPager) }

    private var pagerAdapter: FragmentAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.message_fragment
    }

    override fun initView() {
        pagerAdapter = FragmentAdapter(this)
        pagerAdapter?.addFragment(MessageListFragment.newInstance(), "消息")
        pagerAdapter?.addFragment(MessageFollowListFragment.newInstance(), "关注")

        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(this)

        // Stays null when the fragment has no context, and then no tabs are added or listened to.
        tabAdapter = context?.let { TabAdapter(it, 3, true) }
        tabView?.setAdapter(tabAdapter)
        tabAdapter?.addItem("消息")
        tabAdapter?.addItem("关注")
        tabAdapter?.setOnTabListener(this)
    }

    override fun initData() {}

    override fun isStatusBarEnabled(): Boolean {
        // Inverts the base class's setting for this screen.
        return !super.isStatusBarEnabled()
    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.setCurrentItem(position)
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffSetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onDestroy() {
        super.onDestroy()
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabListener(null)
    }
}
