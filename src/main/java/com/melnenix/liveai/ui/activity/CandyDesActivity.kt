/*
 * A candy balance screen with a four-tab transaction list: start() passes three display counts
 * through the Intent, and initData() writes them into the header. initView() builds one
 * CandyDesListFragment per tab in a ViewPager, at positions 0 to 3. The same 0 to 3 index links
 * tab buttons, pager pages and the highlight logic. A tap goes through onClick, which highlights
 * the tab and moves the pager. A swipe goes through onPageSelected, which only re-highlights. So
 * both paths end with the highlighted tab matching the visible page.
 */
package com.melnenix.liveai.ui.activity

import base.FragmentAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.ui.fragment.CandyDesListFragment
import androidx.core.content.ContextCompat

class CandyDesActivity : AppActivity(), ViewPager.OnPageChangeListener {

    companion object {
        private const val INTENT_KEY_IN_NUM = "num"
        private const val INTENT_KEY_IN_NUM_PERM = "permNum"
        private const val INTENT_KEY_IN_NUM_TEMP = "tempNum"

        /**
         * All three values are optional strings shown as-is; null is stored as a null extra.
         */
        fun start(context: Context, num: String?, permNum: String?, tempNum: String?) {
            val intent = Intent(context, CandyDesActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_NUM, num)
            intent.putExtra(INTENT_KEY_IN_NUM_PERM, permNum)
            intent.putExtra(INTENT_KEY_IN_NUM_TEMP, tempNum)
            // Starting an activity from a non-Activity context such as an Application requires
            // FLAG_ACTIVITY_NEW_TASK, otherwise Android throws at startActivity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val tvNum: TextView? by lazy { findViewById(R.id.tvNum) }
    private val tvNumPerm: TextView? by lazy { findViewById(R.id.tvNumPerm) }
    private val tvNumTemp: TextView? by lazy { findViewById(R.id.tvNumTemp) }

    private val tvBtnTabAll: TextView? by lazy { findViewById(R.id.tvBtnTabAll) }
    private val tvBtnTabIncome: TextView? by lazy { findViewById(R.id.tvBtnTabIncome) }
    private val tvBtnTabSpending: TextView? by lazy { findViewById(R.id.tvBtnTabSpending) }
    private val tvBtnTabExpired: TextView? by lazy { findViewById(R.id.tvBtnTabExpired) }

    private val viewPager: ViewPager? by lazy { findViewById(R.id.vpPager) }

    /**
     * Created in initView(); its page order defines the meaning of every index used by
     * setTabView() and onClick().
     */
    private var pagerAdapter: FragmentAdapter<AppFragment<*>>? = null

    /**
     * Highlights the tab at index (colour cr_a05cff, bold) and dims the other three (cr_9ca3af,
     * normal). Each branch sets all four tabs, so no earlier highlight survives. An index outside
     * 0 to 3 matches no branch and leaves the styles untouched.
     */
    private fun setTabView(index: Int) {
        when (index) {
            0 -> {
                // 全部
                tvBtnTabAll?.setTextColor(ContextCompat.getColor(this, R.color.cr_a05cff))
                tvBtnTabIncome?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabSpending?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabExpired?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabAll?.setTypeface(null, Typeface.BOLD)
                tvBtnTabIncome?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabSpending?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabExpired?.setTypeface(null, Typeface.NORMAL)
            }
            1 -> {
                // 收入
                tvBtnTabAll?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabIncome?.setTextColor(ContextCompat.getColor(this, R.color.cr_a05cff))
                tvBtnTabSpending?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabExpired?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabAll?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabIncome?.setTypeface(null, Typeface.BOLD)
                tvBtnTabSpending?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabExpired?.setTypeface(null, Typeface.NORMAL)
            }
            2 -> {
                // 支出
                tvBtnTabAll?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabIncome?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabSpending?.setTextColor(ContextCompat.getColor(this, R.color.cr_a05cff))
                tvBtnTabExpired?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabAll?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabIncome?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabSpending?.setTypeface(null, Typeface.BOLD)
                tvBtnTabExpired?.setTypeface(null, Typeface.NORMAL)
            }
            3 -> {
                // 已过期
                tvBtnTabAll?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabIncome?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabSpending?.setTextColor(ContextCompat.getColor(this, R.color.cr_9ca3af))
                tvBtnTabExpired?.setTextColor(ContextCompat.getColor(this, R.color.cr_a05cff))
                tvBtnTabAll?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabIncome?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabSpending?.setTypeface(null, Typeface.NORMAL)
                tvBtnTabExpired?.setTypeface(null, Typeface.BOLD)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.candy_des_activity
    }

    override fun initView() {
        // Routes the four tab buttons to onClick(); ids not listed here never reach it.
        this.setOnClickListener(
            R.id.tvBtnTabAll,
            R.id.tvBtnTabIncome,
            R.id.tvBtnTabSpending,
            R.id.tvBtnTabExpired
        )

        pagerAdapter = FragmentAdapter(this)
        // Insertion order is the page order: "0" All, "1" Income, "2" Spending, "3" Expired. Each
        // fragment receives the same digit as its page index, so reordering these lines also
        // requires changing onClick() and setTabView().
        pagerAdapter?.addFragment(CandyDesListFragment.newInstance("0"), "全部")
        pagerAdapter?.addFragment(CandyDesListFragment.newInstance("1"), "收入")
        pagerAdapter?.addFragment(CandyDesListFragment.newInstance("2"), "支出")
        pagerAdapter?.addFragment(CandyDesListFragment.newInstance("3"), "已过期")
        viewPager?.setAdapter(pagerAdapter)
        // Registering this activity makes swipes call onPageSelected(), keeping the tab row in
        // sync without a tap.
        viewPager?.addOnPageChangeListener(this)
    }

    override fun initData() {
        tvNum?.text = getString(INTENT_KEY_IN_NUM)
        tvNumPerm?.text = getString(INTENT_KEY_IN_NUM_PERM)
        tvNumTemp?.text = getString(INTENT_KEY_IN_NUM_TEMP)
    }

    /**
     * Example: tapping tvBtnTabSpending gives index 2, styles the Spending tab, and shows page 2,
     * the "2" fragment.
     */
    override fun onClick(view: View) {
        var index = 0
        when (view.id) {
            R.id.tvBtnTabAll -> {
                index = 0
            }
            R.id.tvBtnTabIncome -> {
                index = 1
            }
            R.id.tvBtnTabSpending -> {
                index = 2
            }
            R.id.tvBtnTabExpired -> {
                index = 3
            }
            else -> return
        }

        setTabView(index)
        // When the page actually changes, ViewPager also calls onPageSelected(), which restyles
        // the same tab again.
        viewPager?.setCurrentItem(index)
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Called for both swipes and setCurrentItem() jumps to a different page; position is 0 to 3,
     * matching setTabView().
     */
    override fun onPageSelected(position: Int) {
        setTabView(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach the adapter and this listener so the pager holds no reference to the destroyed
        // activity or its fragments.
        viewPager?.setAdapter(null)
        viewPager?.removeOnPageChangeListener(this)
    }
}
