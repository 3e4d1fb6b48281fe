/*
 * Shows the signed-in user's profile screen. It paints the cached user record at once, then
 * fetches a fresh one with UserInfoApi and redraws it through setUserViewData. A single ViewPager
 * page is paired with a TabAdapter strip whose title carries the creation count, and
 * onPageSelected and onTabSelected keep the two in step. BannersApi data fills three fixed image
 * slots and a carousel, and every tap on them is routed by toBannerClick. Pull-to-refresh, later
 * fragment visits and activity resume all funnel into refresh(), while initData posts the invite
 * and rating dialogs, each limited to once per week.
 */
package com.melnenix.liveai.ui.fragment

import android.annotation.SuppressLint
import android.icu.util.Calendar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.bugly.crashreport.CrashReport
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.app.TitleBarFragment
import com.melnenix.liveai.common.adapter.TabAdapter
import com.melnenix.liveai.http.api.BannersApi
import com.melnenix.liveai.http.api.UserInfoApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.AiCreateImageActivity
import com.melnenix.liveai.ui.activity.BannerInfoActivity
import com.melnenix.liveai.ui.activity.DailySignActivity
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.InviteActivity
import com.melnenix.liveai.ui.activity.MemberActivity
import com.melnenix.liveai.ui.activity.MineTalkedAndFollowActivity
import com.melnenix.liveai.ui.activity.PersonalDataActivity
import com.melnenix.liveai.ui.activity.SettingActivity
import com.melnenix.liveai.ui.dialog.InviteDialogs
import com.melnenix.liveai.util.ClipboardHelper
import com.melnenix.liveai.util.RateDialogHelper
import com.melnenix.liveai.util.SPUtils
import com.melnenix.liveai.util.TimeUtils
import com.melnenix.liveai.widget.XCollapsingToolbarLayout
import app.ui.helper.ClickThrottler
import app.ui.helper.ConfigStore
import com.melnenix.liveai.util.ViewUtils
import image.ImageLoader
import base.FragmentAdapter
import base.BaseDialog as DialogView

/**
 * Implements the refresh, pager, tab and collapsing-toolbar listeners itself, so those views call
 * straight back into this fragment; the page-scroll and scrim callbacks are left empty.
 */
class MineFragment : TitleBarFragment<HomeActivity?>(), TabAdapter.OnTabSelectedListener,
    OnRefreshListener, ViewPager.OnPageChangeListener,
    XCollapsingToolbarLayout.OnScrimsStateChangeListener {
    /**
     * Latest user record. It is seeded from SaveDataHelper in initData and replaced on each
     * successful UserInfoApi reply; its uid is what the copy button puts on the clipboard.
     */
    private var mBean: UserInfoApi.Bean? = null
    /**
     * Views are looked up lazily on first access and typed nullable, so every use goes through ?.
     * and a missing id only skips that step.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.slRefresh) }
    private val tbTitle: Toolbar? by lazy { findViewById(R.id.tbTitle) }
    private val llBody: LinearLayout? by lazy { findViewById(R.id.llBody) }

    private val tabView: RecyclerView? by lazy { findViewById(R.id.rvTab) }
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vpPager) }

    //会员
    private val ivBtnMember: ImageView? by lazy { findViewById(R.id.ivBtnMember) }
    private val ivAvatar: ImageView? by lazy { findViewById(R.id.ivAvatar) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }
    private val ivBtnEdit: ImageView? by lazy { findViewById(R.id.ivBtnEdit) }
    private val llBtnCodeCopy: LinearLayout? by lazy { findViewById(R.id.llBtnCodeCopy) }
    private val tvCode: TextView? by lazy { findViewById(R.id.tvCode) }
    private val tvPersonalitySignature: TextView? by lazy { findViewById(R.id.tvPersonalitySignature) }
    private val tvTalkedNum: TextView? by lazy { findViewById(R.id.tvTalkedNum) }
    private val tvFollowNum: TextView? by lazy { findViewById(R.id.tvFollowNum) }

    /**
     * Carousel fed only by banners whose type is 4; its adapter is set in getBanners on each
     * successful reply.
     */
    private val banner: Banner<BannersApi.BeansItem, BannerImageAdapter<BannersApi.BeansItem>>? by lazy { findViewById(R.id.banner) }

    private val llBtnCreate: LinearLayout? by lazy { findViewById(R.id.llBtnCreate) }
    private val tvCreateNum: TextView? by lazy { findViewById(R.id.tvCreateNum) }
    private val ivBannerImage: ImageView? by lazy { findViewById(R.id.ivBannerImage) }
    private val ivBannerImage2: ImageView? by lazy { findViewById(R.id.ivBannerImage2) }
    private val ivBannerImage3: ImageView? by lazy { findViewById(R.id.ivBannerImage3) }

    /**
     * Built in initView; onDestroy detaches the pager adapter and the tab listener.
     */
    private var pagerAdapter: FragmentAdapter<AppFragment<*>>? = null
    private var tabAdapter: TabAdapter? = null
    private var mineListFragment: MineListFragment? = null



    /**
     * Items behind the three fixed banner images, kept so onClick can hand the tapped one to
     * toBannerClick. Each stays null until a banner of its type arrives, so an early tap does
     * nothing.
     */
    private var bannerImage1: BannersApi.BeansItem? = null
    private var bannerImage2: BannersApi.BeansItem? = null
    private var bannerImage3: BannersApi.BeansItem? = null

    /**
     * createNumber holds the record's createLimit and createCount its createdCount; setTvCreateNum
     * lowers createCount locally until the next fetch overwrites both.
     */
    private var createNumber: Int = 0
    private var createCount: Int = 0

    override fun getLayoutId(): Int
        = R.layout.mine_fragment


    /**
     * Cached info is drawn first so the header is filled before any reply arrives; the user and
     * banner requests then run independently, and each updates its own views.
     */
    override fun initData() {
        mBean = SaveDataHelper.getUserInfo()
        setUserViewData(mBean)
        getUserInfo()
        getBanners()
        showInviteDialog()
        showReviewMessageDialog()
    }

    /**
     * Only one page is added, so the pager holds a single entry at index 0; the tab title starts
     * with a zero count that setTabAiNum later rewrites.
     */
    override fun initView() {

        setOnClickListener(
            R.id.ivBtnMember,
            R.id.ivBtnSetting,
            R.id.llBtnEdit,
            R.id.llBtnCodeCopy,
            R.id.llBtnTalked,
            R.id.llBtnFollow,
            R.id.ivBannerImage,
            R.id.ivBannerImage2,
            R.id.ivBannerImage3,
            R.id.llBtnCreate
        )
        refreshLayout?.setOnRefreshListener(this)
        ViewUtils.setStatusBarPadding(this, tbTitle)

        pagerAdapter = FragmentAdapter<AppFragment<*>>(this)
        mineListFragment = MineListFragment.newInstance()
        // The !! holds because the instance is created on the line above; it is kept in
        // mineListFragment so refresh() can reach it.
        pagerAdapter?.addFragment(mineListFragment!!, "智能体")
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(this)

        // getAttachActivity()!! requires the fragment to be attached when initView runs.
        tabAdapter = TabAdapter(getAttachActivity()!!, 4, false)
        tabView?.adapter = tabAdapter
        tabAdapter?.setTitle("智能体(0)")
        tabAdapter?.setOnTabSelectedListener(this)
    }

    /**
     * Activity resume restarts the carousel and reloads data, the same as a later fragment resume.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        refreshResume()
    }

    //刷新页面
    private fun refresh() {
        // Reloads the user record and the list page every time, but fetches banners only while the
        // carousel has no items. If the banner view is missing, itemCount is null, the comparison
        // fails and no banner fetch is made.
        getUserInfo()
        mineListFragment?.refresh()
        if (banner?.itemCount == 0) getBanners()
    }

    private fun refreshResume() {
        banner?.start()
        refresh()
    }

    /**
     * The first resume is skipped because initData has already started the fetches; only later
     * visits call refreshResume.
     */
    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        if (!first) {
            refreshResume()
        }
    }

    /**
     * Stopping the carousel here pairs with banner?.start() in refreshResume, so it does not
     * auto-scroll while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        banner?.stop()
    }

    /**
     * The spinner is closed in getUserInfo's onHttpEnd. Each pull therefore ends when the user
     * request finishes, whatever its result, not when the list or banners finish.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the tab strip in step when the page is swiped; onTabSelected does the reverse.
     */
    override fun onPageSelected(i: Int) {
        tabAdapter?.setSelectedPosition(i)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        viewPager?.setCurrentItem(position)
        return true
    }

    /**
     * Rewrites every tab whose label contains the tab text used in initView, placing the given
     * number in brackets. For example, "5" yields that text followed by (5). A null number prints
     * as null, and a tab list with no data changes nothing.
     */
    fun setTabAiNum(number: String?) {
        tabAdapter?.let { tabAdapter ->
            tabAdapter.data?.let { list ->
                list.withIndex().forEach { (i, label) ->
                    if (label != null && label.contains("智能体")) {
                        this.tabAdapter?.setItemTitle(i, "智能体($number)")
                    }
                }
            }
        }
    }

    /**
     * Lowers createCount by one with no floor, then redraws the counter text and the tab title.
     * For example, createCount 3 and createNumber 10 become (2/10). The next setUserViewData
     * overwrites the value.
     */
    @SuppressLint("SetTextI18n")
    fun setTvCreateNum() {
        createCount--
        tvCreateNum?.text = "免费创建($createCount/$createNumber)"
        setTabAiNum(createCount.toString())
    }

    override fun onClick(view: View) {
        // Taps are ignored whenever ClickThrottler reports the view as blocked, before any branch
        // runs.
        if (ClickThrottler.isViewBlocked(view)) {
            return
        }
        when (view.id) {
            R.id.ivBtnMember -> {
                startActivity(MemberActivity::class.java)
            }

            R.id.ivBtnSetting -> {
                startActivity(SettingActivity::class.java)
            }

            R.id.llBtnEdit -> {
                PersonalDataActivity.start(getAttachActivity()!!)
            }

            R.id.llBtnCodeCopy -> {
                // Copies mBean's uid, which can be null while no user record is loaded.
                ClipboardHelper.copyToClipboard(getContext(), mBean?.uid)
            }

            R.id.llBtnTalked -> {
                // The second argument picks the list: 0 for the talked entry and 1 for the follow
                // entry below.
                MineTalkedAndFollowActivity.start(getContext(), 0)
            }

            R.id.llBtnFollow -> {
                MineTalkedAndFollowActivity.start(getContext(), 1)
            }

            R.id.ivBannerImage -> {
                toBannerClick(bannerImage1)
            }

            R.id.ivBannerImage2 -> {
                toBannerClick(bannerImage2)
            }

            R.id.ivBannerImage3 -> {
                toBannerClick(bannerImage3)
            }

            R.id.llBtnCreate -> {
                // When createCount is at or above createNumber a toast is shown; the create screen
                // is then opened in either case.
                if (createCount >= createNumber) {
                    toast("创建次数不足")
                }
                context?.let { AiCreateImageActivity.start(it) }
            }

            else -> {}
        }
    }

    /**
     * Detaching the pager adapter and both listeners stops the pager and tab strip from calling
     * back into this fragment after it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (viewPager != null) {
            viewPager!!.adapter = null
            viewPager!!.removeOnPageChangeListener(this)
        }
        if (tabAdapter != null) {
            tabAdapter!!.setOnTabSelectedListener(null)
        }
    }

    /**
     * Sorts the banner list by type. The first item of type 2, 5 and 6 goes to the three fixed
     * images, and every type 4 item feeds the carousel.
     */
    private fun getBanners() {
        EasyHttp.post(this)
            .api(BannersApi())
            .request(object : HttpCallbackProxy<HttpData<BannersApi.Beans?>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpSuccess(result: HttpData<BannersApi.Beans?>) {
                    // A reply with null data ends here, leaving the previous slots and carousel
                    // untouched.
                    val dataList = result.getData() ?: return

                    // Filter the data list based on bannerImageType
                    val bannerImageTypeMine = dataList.filter { it?.type == 4 }
                    // Null entries are skipped by ?. in the type test. Only element 0 of each
                    // fixed-slot list is used, so extra items of types 2, 5 and 6 are dropped.
                    val bannerImageType1 = dataList.filter { it?.type == 2 }
                    val bannerImageType2 = dataList.filter { it?.type == 5 }
                    val bannerImageType3 = dataList.filter { it?.type == 6 }

                    // Process bannerImageType1
                    if (bannerImageType1.isNotEmpty()) {
                        // The item is stored as its image starts loading, so a tap on the slot
                        // already knows where to go. A later reply with no item of this type keeps
                        // the old item and image.
                        bannerImage1 = bannerImageType1[0]
                        // Corners are rounded by the dp_8 dimension, truncated to whole pixels.
                        ImageLoader.loadRoundedImage(
                            context,
                            ivBannerImage,
                            bannerImageType1[0]?.imageUrl,
                            resources.getDimension(R.dimen.dp_8).toInt()
                        )
                    }

                    // Process bannerImageType2
                    if (bannerImageType2.isNotEmpty()) {
                        bannerImage2 = bannerImageType2[0]
                        ImageLoader.loadRoundedImage(
                            context,
                            ivBannerImage2,
                            bannerImageType2[0]?.imageUrl,
                            resources.getDimension(R.dimen.dp_8).toInt()
                        )
                    }

                    // Process bannerImageType3
                    if (bannerImageType3.isNotEmpty()) {
                        bannerImage3 = bannerImageType3[0]
                        ImageLoader.loadRoundedImage(
                            context,
                            ivBannerImage3,
                            bannerImageType3[0]?.imageUrl,
                            resources.getDimension(R.dimen.dp_8).toInt()
                        )
                    }

                    // Process bannerImageTypeMine
                    context?.let { ctx ->
                        banner?.let {
                            // This lifecycle, rounding, indicator and adapter setup reruns on each
                            // successful reply. It is skipped when the fragment has no context or
                            // the banner view is absent.
                            it.addBannerLifecycleObserver(this@MineFragment)
                            it.setBannerRound(it.resources.getDimension(R.dimen.dp_8))
                            it.setIndicator(CircleIndicator(ctx))
                            // An empty type 4 list still installs an adapter with no items, which
                            // leaves itemCount at 0, so refresh() fetches banners again.
                            it.setAdapter(object :
                                BannerImageAdapter<BannersApi.BeansItem>(bannerImageTypeMine) {

                                override fun onBindView(
                                    holder: BannerImageHolder?,
                                    data: BannersApi.BeansItem?,
                                    position: Int,
                                    size: Int
                                ) {
                                    ImageLoader.loadImage(
                                        ctx,
                                        holder?.imageView,
                                        data?.imageUrl
                                    )
                                }
                            })
                            // Carousel taps use the same routing as the fixed images.
                            it.setOnBannerListener { data, _ ->
                                toBannerClick(data)
                            }
                        }
                    }

                }
            })
    }

    /**
     * Routes by jump type: 1 opens BannerInfoActivity with the item's url and title, 2 opens the
     * invite screen and 3 the daily sign screen. Any other value, or a null item, does nothing.
     */
    private fun toBannerClick(bannerInfo: BannersApi.BeansItem?) {
        if (bannerInfo == null) return
        when (bannerInfo.getJumpType()) {
            1 -> {
                // Skipped when the fragment has no context.
                context?.let {
                    BannerInfoActivity.start(
                        it,
                        bannerInfo.url,
                        bannerInfo.getTitle()
                    )
                }
            }

            2 -> {
                startActivity(InviteActivity::class.java)
            }

            3 -> {
                startActivity(DailySignActivity::class.java)
            }

            else -> {}
        }
    }


    /**
     * On a reply flagged isSuccess, stores the record in mBean, passes its userId to ConfigStore,
     * caches it via SaveDataHelper and redraws the header. A reply without that flag changes
     * nothing.
     */
    private fun getUserInfo() {
        EasyHttp.post(this)
            .api(UserInfoApi())
            .request(object : HttpCallbackProxy<HttpData<UserInfoApi.Bean?>>(this) {
                override fun onHttpSuccess(data: HttpData<UserInfoApi.Bean?>) {
                    if (data.isSuccess) {
                        mBean = data.getData()
                        val userId = data.getData()?.userId


                        // A missing userId becomes 0; a present one is converted with toInt.
                        val userIdInt = if (userId != null) {
                            userId.toInt()
                        } else {
                            // 默认值，例如0
                            0
                        }
                        ConfigStore.setUserId(userIdInt)
                        SaveDataHelper.saveUserInfo(data.getData())
                        setUserViewData(data.getData())
                    }
                }

                // On failure only the body padding is reapplied, and only while the fragment is
                // resumed. Any exception from that call is reported to Bugly instead of being
                // thrown.
                override fun onHttpFail(e: Throwable) {
                    try {
                        if (isResumed) ViewUtils.setStatusBarPadding(this@MineFragment, llBody)
                    } catch (ignored: Exception) {
                        CrashReport.postCatchedException(ignored)
                    }
                }

                override fun onHttpStart(api: IRequestApi) {
                }

                // Runs after both success and failure, so the pull-to-refresh spinner always
                // closes here.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun setUserViewData(data: UserInfoApi.Bean?) {
        // A null record leaves every view unchanged.
        data?.let { data ->
            if (data.vipStatus == 1) {
                ivBtnMember?.setImageResource(R.mipmap.my_vip_open_icon)
            } else {
                ivBtnMember?.setImageResource(R.mipmap.my_vip_unopen_icon)
            }
            tvName?.let { tvName ->
                val showName = data.nickname
                // An empty nickname falls back to the uid for the name line.
                if (showName.length == 0) tvName.text = data.uid
                else tvName.text = showName
            }
            tvPersonalitySignature?.text = data.signature
            // Hidden when the signature is null or empty, so no blank line takes up space.
            tvPersonalitySignature?.let { tvPersonalitySignature ->
                val content = data.signature
                tvPersonalitySignature.visibility =
                    if (content == null || content.length == 0) View.GONE else View.VISIBLE
            }
            ViewUtils.setStatusBarPadding(this, llBody)
            tvCode?.text = "UID:" + data.uid

            // Both counters come straight from the record. For example, createdCount 2 and
            // createLimit 5 show (2/5) and set the tab count to 2.
            createNumber = data.createLimit
            createCount = data.createdCount

            tvCreateNum?.text = "免费创建($createCount/$createNumber)"
            setTabAiNum(createCount.toString())
            ImageLoader.loadAvatar(context, ivAvatar, data.avatar)
            // Null counts are displayed as 0.
            tvTalkedNum?.text = if (data.talkedNum == null) "0" else data.talkedNum
            tvFollowNum?.text = if (data.followNum == null) "0" else data.followNum
        }
    }

    /*
     显示邀请对话框
     */
    private fun showInviteDialog() {
        // The dialog is due when no show time is stored (0) or when TimeUtils.isOneWeekApart holds
        // for the current time and the stored one.
        val lastVersionTime = com.melnenix.liveai.other.SaveDataHelper.getShowDialogInvite()
        val currentTimeMillis = System.currentTimeMillis()
        if (lastVersionTime == 0.toLong() || TimeUtils.isOneWeekApart(
                currentTimeMillis,
                lastVersionTime
            )
        ) {
            // Runs after 800 ms. The show time is saved inside the posted block even when the
            // context is gone and no dialog appears.
            postDelayed({
                context?.let {
                    InviteDialogs.InviteDialog(it)
                        .setListener(object : InviteDialogs.InviteListener {
                            override fun onConfirm(dialog: DialogView?) {
                                // Confirming opens the invite screen.
                                startActivity(InviteActivity::class.java)
                            }

                        })
                        .show()
                }
                com.melnenix.liveai.other.SaveDataHelper.setShowDialogInvite(Calendar.getInstance().getTimeInMillis())
            }, 800L)
        }
    }

    /**
     * Considered only when either of the two review flags in SPUtils is true. It then follows the
     * same zero-or-a-week rule as the invite dialog, using the time stored under
     * sp_show_dialog_review.
     */
    private fun showReviewMessageDialog() {
        // Without a context nothing is read or shown.
        val context = getContext() ?: return
        if (SPUtils.getInstance(context).get("sp_has_showed_review_dialog", false) ||
            SPUtils.getInstance(context)
                .get("sp_has_showed_review_dialog_member_order", false)
        ) {
            val lastShowTime =
                SPUtils.getInstance(context).get("sp_show_dialog_review", 0L)
            val currentTime = System.currentTimeMillis()
            // 如果从未显示过，或者距离上次显示已经过去了一周以上，直接显示
            val shouldShowDialog = lastShowTime == 0L || TimeUtils.isOneWeekApart(currentTime, lastShowTime)
            if (shouldShowDialog) {
                postDelayed({
                    RateDialogHelper.showRateDialog(getContext())
                    // The show time is recorded right after the rate dialog is requested, in the
                    // delayed block, using the context captured before the delay.
                    SPUtils.getInstance(context)
                        .put("sp_show_dialog_review", Calendar.getInstance().getTimeInMillis())
                }, 800L) // 800ms delay
            }
        }
    }
}
