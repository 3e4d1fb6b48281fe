/*
 * Teen-mode settings screen that shows whether the mode is on and lists the items from
 * AppConfig.getTeenModeItems(). Its button does not change the mode itself; it opens
 * PasswordTeenModeActivity. initData writes into the adapter created in initView, and
 * adapter?.data drops the list if the adapter does not exist yet.
 */
package com.melnenix.liveai.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.adapter.TeenModeAdapter
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler

class TeenModeActivity : AppActivity() {

    private var adapter: TeenModeAdapter? = null
    private val ivIcon: ImageView? by lazy { findViewById(R.id.iv_icon) }
    private val vLine: View? by lazy { findViewById(R.id.v_line) }
    private val tvTitle: TextView? by lazy { findViewById(R.id.tv_title) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_list) }
    private val tvBtnConfirm: TextView? by lazy { findViewById(R.id.tvBtnConfirm) }

    /**
     * isFirst true means the mode is off: the icon is hidden, the divider is shown and the button
     * offers to turn the mode on. false is the reverse.
     */
    private fun setBtnView(isFirst: Boolean) {
        var btnStr = ""
        if (isFirst) {
            ivIcon?.visibility = View.GONE
            vLine?.visibility = View.VISIBLE
            tvTitle?.text = "青少年模式未开启"
            btnStr = "开启青少年模式"
        } else {
            ivIcon?.visibility = View.VISIBLE
            vLine?.visibility = View.GONE
            tvTitle?.text = "青少年模式已开启"
            btnStr = "关闭青少年模式"
        }
        tvBtnConfirm?.text = btnStr
    }

    override fun getLayoutId(): Int {
        return R.layout.teen_mode_activity
    }

    override fun initData() {
        // The mode counts as on when SaveDataHelper.isUserModelType2() returns true.
        setBtnView(!SaveDataHelper.isUserModelType2())
        val list: MutableList<String> = ArrayList()
        var arr = AppConfig.getTeenModeItems()
        for (i in arr) {
            list.add(i)
        }
        adapter?.data = list
    }

    override fun initView() {
        setOnClickListener(tvBtnConfirm)
        adapter = TeenModeAdapter(this)
        recyclerView?.adapter = adapter
    }
    override fun onClick(view: View) {
        // Clicks that ClickThrottler reports as blocked are ignored, so rapid taps do not open the
        // password screen more than once.
        if (ClickThrottler.isViewBlocked(view)) {
            return
        }

        when (view) {
            tvBtnConfirm -> {
                // Turning the mode on and turning it off both go through the password screen.
                startActivity(PasswordTeenModeActivity::class.java)
            }
        }
    }
}
