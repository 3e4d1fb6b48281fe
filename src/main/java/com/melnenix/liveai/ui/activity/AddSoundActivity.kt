/*
 * Shows the server's system voices as tabbed pages and sends one chosen voice back to the caller.
 * The `start` method launches this screen with an optional id to preselect. `initView` builds the
 * adapters, and `initData` calls `getList`. When `getList` succeeds, it adds an "all" page and
 * then male and female subsets, and attaches the adapters. The two listeners keep tab and pager
 * selection in step, and every switch, pause or destroy stops shared audio playback. `selectIdSet`
 * holds the chosen voices. The confirm button returns one of them, which `LaunchResultCallback`
 * turns into `onSelected` or `onCancel`.
 */
package com.melnenix.liveai.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import action.StatusAction
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.common.adapter.TabAdapter
import com.melnenix.liveai.http.api.TimbresApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.fragment.AddSoundListFragment
import com.melnenix.liveai.widget.StatusLayout
import audio.AudioPlayerManager
import base.BaseActivity
import base.FragmentAdapter

class AddSoundActivity : AppActivity(), StatusAction, TabAdapter.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    /** 布局状态封装 */
    val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_status_hint) }

    /** Tab 列表 */
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rv_tab) }

    /** 内容分页  */
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vp_pager) }

    /** Tab 适配器 */
    private var tabAdapter: TabAdapter? = null

    /** 分页 Fragment 适配器 */
    private var pagerAdapter: FragmentAdapter<AppFragment<*>>? = null

    /** 已选择 */
    val selectIdSet = HashMap<Int, Any>()

    /**
     * Requests the voices with `TimbresApi`. On success it builds the pages and tabs; on failure
     * it shows an error view whose retry calls this method again. Each success appends pages to
     * the adapter, so it is called again here only from the failure path.
     */
    fun getList() {
        // The id to preselect, read under the same key that `start` writes. It may be null or
        // empty, and then nothing is preselected.
        val id = getString(INTENT_KEY_IN_ID)
        // The loading state is shown 400 ms later, not immediately.
        postDelayed({ showLoading(true) }, 400L)
        EasyHttp.post(this)
            .api(TimbresApi())
            .request(object : HttpCallbackProxy<HttpData<TimbresApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<TimbresApi.Bean>) {
                    super.onHttpSuccess(result)
                    result.data?.run {
                        when {
                            // An empty voice list shows the empty view and adds no pages.
                            systemTimbres.isEmpty() -> {
                                showEmpty()
                            }
                            else -> {
                                val data_all = arrayListOf<TimbresApi.SystemTimbre>()
                                data_all.addAll(this.systemTimbres)
                                // Voices are split on the `sex` field. A voice with any other
                                // value appears only in the full list.
                                val data_man = data_all.filterTo(arrayListOf<TimbresApi.SystemTimbre>()){ it.sex == "男声"}
                                val data_woman = data_all.filterTo(arrayListOf<TimbresApi.SystemTimbre>()){ it.sex == "女声"}

                                if (data_all.isNotEmpty()) {
                                    // Marks the voice whose id text equals the passed id as
                                    // selected, keyed by its id. The confirm button then returns
                                    // it even if the user picks nothing.
                                    if (!id.isNullOrEmpty()) {
                                        data_all.forEach {
                                            if (id == it.id.toString()) selectIdSet[it.id] = it
                                        }
                                    }
                                    // Pages and tabs are added in the same order, so a page index
                                    // always equals its tab index. For example, with no male
                                    // voices, the female page and tab both sit at index 1.
                                    pagerAdapter?.addFragment(
                                        AddSoundListFragment.newInstance("0", data_all),
                                        "全部"
                                    )
                                    tabAdapter?.setTabText("全部")
                                }

                                if (data_man.isNotEmpty()) {
                                    pagerAdapter?.addFragment(
                                        AddSoundListFragment.newInstance("1", data_man),
                                        "男声"
                                    )
                                    tabAdapter?.setTabText("男性")
                                }
                                if (data_woman.isNotEmpty()) {
                                    pagerAdapter?.addFragment(
                                        AddSoundListFragment.newInstance("2", data_woman),
                                        "女声"
                                    )
                                    tabAdapter?.setTabText("女性")
                                }
                                // Adapters are attached only after all pages exist.
                                viewPager?.adapter = pagerAdapter
                                tabView?.adapter = tabAdapter
                                showComplete()
                            }
                        }
                    }

                }

                override fun onHttpFail(throwable: Throwable) {
                    // Retry clears the loading state and runs the whole request again.
                    showError { hintLayout?.setLoading(false);getList() }
                }

                override fun onHttpStart(api: IRequestApi) {
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.add_sound_activity
    }

    override fun initView() {
        setOnClickListener(R.id.tv_btn_confirm)

        pagerAdapter = FragmentAdapter(this)

        viewPager?.addOnPageChangeListener(this)
        tabAdapter = TabAdapter(this, 4, false)
        tabAdapter?.setOnTabSelectedListener(this)
    }

    override fun initData() {
        getList()
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {


    }

    override fun onPageSelected(position: Int) {
        // Stops any preview still playing from the page being left.
        AudioPlayerManager.getInstance().stop()
        // 切换 Pager 同步选中 Tab
        tabAdapter?.setSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        // Setting `currentItem` to a different page also fires `onPageSelected`, which selects the
        // same tab again.
        AudioPlayerManager.getInstance().stop()
        // 切换 Tab 同步选中 Pager
        viewPager?.currentItem = position
        // 拦截事件
        return true
    }

    override fun onClick(view: View) {
        when (view.id) {
            // With nothing selected, a null extra is still sent with `RESULT_OK`.
            // `LaunchResultCallback` then reports `onCancel` because the parcelable is missing.
            R.id.tv_btn_confirm -> {
                var data: TimbresApi.SystemTimbre? = null
                // Walks the whole map and keeps the last entry. With several selections, the
                // result follows `HashMap` iteration order; with none, `data` stays null.
                for ((key, value) in selectIdSet) {
                    data = (value as TimbresApi.SystemTimbre)
                }
                // 设置返回结果
                setResult(RESULT_OK, Intent().putExtra(INTENT_KEY_OUT_DATA, data))
                // 关闭页面
                finish()
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback, then detaches the adapter and both listeners so the pager and tab
        // adapter no longer point back at this activity.
        AudioPlayerManager.getInstance().stop()
        viewPager?.adapter = null
        viewPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabSelectedListener(null)
    }

    override fun onPause() {
        // Playback is stopped before the superclass pause, so a preview does not keep sounding
        // once the screen is paused.
        AudioPlayerManager.getInstance().stop()
        super.onPause()
    }

    companion object {
        /** 输入参数标记  */
        private const val INTENT_KEY_IN_ID = "id"

        /** 输出结果  */
        private const val INTENT_KEY_OUT_DATA = "data"
        /**
         * Launches the picker for a result. `id` preselects a voice, and `listener`, if not null,
         * receives the outcome through `LaunchResultCallback`.
         */
        fun start(
            activity: BaseActivity,
            id: String? = null,
            listener: SelectListener?
        ) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    AddSoundActivity::class.java
                ).apply { putExtra(INTENT_KEY_IN_ID, id) },
                LaunchResultCallback(listener)
            )
        }

        private class LaunchResultCallback(private val listener: SelectListener?) :
            BaseActivity.OnActivityCallback {
            /**
             * A null listener makes this do nothing. A missing intent, a missing voice or any code
             * other than `RESULT_OK` gives `onCancel`. Only `RESULT_OK` with a voice gives
             * `onSelected`.
             */
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (listener == null) return
                if (data == null) {
                    listener.onCancel()
                    return
                }
                val voice = data.getParcelableExtra<TimbresApi.SystemTimbre>(INTENT_KEY_OUT_DATA)
                if (voice == null) {
                    listener.onCancel()
                    return
                }
                if (resultCode == RESULT_OK) listener.onSelected(voice)
                else listener.onCancel()
            }
        }
    }

    interface SelectListener {
        fun onSelected(data: TimbresApi.SystemTimbre?)
        /**
         * Empty by default, so callers may implement only `onSelected`.
         */
        fun onCancel() {}
    }
}
