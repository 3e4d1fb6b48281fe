/*
 * Shows the home feed as swipeable ViewPager2 pages, one chat fragment per list item, fetched page
 * by page with EasyHttp. Each successful response appends its items to the adapter and their
 * background URLs to imageUrls. The page-change callback preloads the next two images and calls
 * loadMore near the end of the list. A failed request shows a retry view that calls getList again.
 * The shared eventBus is handed to the adapter and also collected here.
 */
package com.melnenix.liveai.ui.fragment

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.TitleBarFragment
import com.melnenix.liveai.http.api.SquareListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.widget.AutonomousFragmentAdapter
import com.melnenix.liveai.widget.StatusLayout
import action.StatusAction
import app.chat.event.ChatEvent
import extensions.StringUtils
import extensions.toIntOrDefault as orDefault
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 *    desc   : 首页
 */
class HomeFragment : TitleBarFragment<HomeActivity>(), StatusAction {

    companion object {
        fun createFragment(): HomeFragment {
            return HomeFragment()
        }
    }

    // 事件总线，传给适配器中的各个页面
    public val eventBus = MutableSharedFlow<ChatEvent>(replay = 1)
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hlHint) }
    private val viewPager2 by lazy { findViewById<ViewPager2>(R.id.vpPager) }
    private var adapter: AutonomousFragmentAdapter? = null

    /**
     * The page to request the next time getList runs; only loadMore changes it, always by adding
     * one.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1
    /**
     * Background URLs are appended in the same order as the items are added to the adapter, and
     * preloadImageUrls reads them by page position.
     */
    private var imageUrls = mutableListOf<String>()

    override fun getLayoutId(): Int = R.layout.home_fragment

    /**
     * Both flags negate the base class setting, so this page gets the opposite of
     * TitleBarFragment's choice.
     */
    override fun isStatusBarEnabled(): Boolean = !super.isStatusBarEnabled()

    override fun isStatusBarDarkFont(): Boolean = !super.isStatusBarDarkFont()

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        adapter = AutonomousFragmentAdapter(this@HomeFragment, eventBus, viewPager2)
        viewPager2?.apply {
            // Resets translationX on every transform so that pages stay where the pager lays them
            // out.
            setPageTransformer { pageView, _ ->
                pageView.translationX = 0f
            }
            this.adapter = this@HomeFragment.adapter
            registerOnPageChangeCallback(mViewPagerCallback)
        }

        lifecycleScope.launch {
            // Runs until the lifecycle scope ends; with replay 1, the latest event reaches this
            // collector even if it was emitted earlier.
            eventBus.collect(StatusEventCollector.instance) }
    }

    override fun initData() {
        context?.run {
            setStatusLayoutBackground(ContextCompat.getColor(this, R.color.cr_111827))
        }
        getList()
    }

    private val mViewPagerCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // 可以加一些整体的页面特效
        }

        override fun onPageSelected(position: Int) {
            preloadImageUrls(position)
            // Fires only when the selected position is exactly five before the end: with 10 pages,
            // selecting position 5 calls loadMore.
            if (position == (adapter?.itemCount?.minus(5) ?: 0)) {
                loadMore()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * 加载更多
     */
    private fun loadMore() {
        // Loads only while pages remain: a total of 23 with a page size of 10 gives ceil(2.3)=3
        // pages, so pageNum 1 and 2 advance and pageNum 3 stops.
        if (ceil((total.toFloat() / pageSize.toFloat()).toDouble()) > pageNum) {
            pageNum++
            getList()
        }
    }

    fun getList(){
        EasyHttp.post(this)
            .api(SquareListApi().apply {
                setPageNum(this@HomeFragment.pageNum)
                setPageSize(this@HomeFragment.pageSize)
                setKeyword("")
                setCategory("")
                setSource("home")
            })
            .request(object : HttpCallbackProxy<HttpData<SquareListApi.Bean>>(this) {

                override fun onHttpStart(api: IRequestApi) {
                    // Only the first page shows the loading view, after a 400 ms delay; later
                    // pages load behind the current one.
                    if (pageNum == 1) {
                        postDelayed({
                            showLoading(true)
                        }, 400)
                    }
                }

                override fun onHttpSuccess(result: HttpData<SquareListApi.Bean>) {
                    val data = result.getData()
                    if (data != null){
                        total = data.getTotal()
                        // An empty later page leaves the existing pages as they are; only an empty
                        // first page shows the empty view.
                        if (data.getList().isEmpty()) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                        } else {
                            if (pageNum == 1) {
                                // A first-page load that finds pages already present, such as a
                                // reload, clears them before it adds the new list.
                                if ((adapter?.itemCount ?: 0) > 0) {
                                    adapter?.removeAllFragments()
                                    viewPager2?.unregisterOnPageChangeCallback(mViewPagerCallback)
                                }
                            }
                            // Each item adds its preferred background URL and a page keyed by its
                            // id, whose fragment ChatFragmentFactory builds.
                            data.getList().forEach {
                                // 准备图片URL列表
                                imageUrls.add(StringUtils.firstNotEmpty(it.getBgImageOriginalValue(), it.getBgImageValue()))
                                adapter?.addFragment(it.getIdValue() ?: "", ChatFragmentFactory(bean = it))
                                // Applies only while there are fewer than five pages: 1 or 2 pages
                                // give a limit of 1, 3 give 2 and 4 give 3, and the limit then
                                // stays at 3.
                                if (adapter?.itemCount.orDefault() < 5) {
                                    if (adapter?.itemCount.orDefault() > 2) {
                                        viewPager2?.offscreenPageLimit = adapter?.itemCount.orDefault() - 1
                                    } else {
                                        viewPager2?.offscreenPageLimit = 1
                                    }
                                }
                            }
                            showComplete()
                        }
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {

                }

                override fun onHttpFail(throwable: Throwable) {
                    showError(RetryListener(this@HomeFragment))
                }
            })
    }

    // 预加载后面两页的图片
    private fun preloadImageUrls(currentPosition: Int) {
        // 预加载下一页
        if (currentPosition + 1 < imageUrls.size) {
            // Loads the image into Glide's memory and disk caches without showing it, so the next
            // background is ready.
            Glide.with(requireContext())
                .load(imageUrls[currentPosition + 1])
                .skipMemoryCache(false)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .preload()
        }

        // 同时预加载下下页
        if (currentPosition + 2 < imageUrls.size) {
            Glide.with(requireContext())
                .load(imageUrls[currentPosition + 2])
                .skipMemoryCache(false)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .preload()
        }
    }

    /**
     * Emits from a coroutine so that callers need not suspend; every collector of eventBus
     * receives the RemoveChatEvent.
     */
    public fun deleteChatSafely(chatId: String) {
        lifecycleScope.launch {
            eventBus.emit(ChatEvent.RemoveChatEvent(chatId))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 移除监听器
        viewPager2?.adapter = null
        viewPager2?.unregisterOnPageChangeCallback(mViewPagerCallback)
    }
}
