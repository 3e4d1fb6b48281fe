/*
 * Shows a detail page for one role, loaded by id from the launch extras. initData passes that id
 * to getInfo, which posts an AiInfoApi request; on success it stores the bean in mBean, fills the
 * header views, adds a details page and a comments page to the pager, titles the tabs and shows
 * the content. When the server rejects the request it shows the empty state, and when the request
 * fails it shows the error state with a retry listener that calls getInfo again. The tab strip and
 * pager follow each other through onTabSelected and onPageSelected. The follow button posts a
 * follow or unfollow request, and every later action reads its ids from mBean, so those ids are
 * null until a load has succeeded.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.http.model.CacheMode
import com.hjq.shape.layout.ShapeFrameLayout
import com.hjq.shape.layout.ShapeLinearLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.comment.ui.CommentFragment
import com.melnenix.liveai.common.adapter.TabAdapter
import com.melnenix.liveai.http.api.AiFollowAiApi
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiUnFollowAiApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.TagAdapter
import com.melnenix.liveai.ui.fragment.RoleDetailsFragment
import com.melnenix.liveai.widget.StatusLayout
import com.melnenix.liveai.widget.XCollapsingToolbarLayout
import action.StatusAction
import base.FragmentAdapter
import audio.AudioPlayerManager
import app.ui.helper.ClickThrottler
import androidx.core.content.ContextCompat
import follow.FollowNotifier
import image.ImageLoader
import com.gyf.immersionbar.ImmersionBar
import extensions.StringUtils

/**
 * The activity is its own tab, page, scrim and status listener, so the registrations in initView
 * and the removals in onDestroy all pass this.
 */
class RoleDetailsActivity : AppActivity(), TabAdapter.OnTabSelectedListener,
    ViewPager.OnPageChangeListener, XCollapsingToolbarLayout.OnScrimsStateChangeListener,
    StatusAction {

    /**
     * Each view is looked up on first access, so it must not be read before the layout is set; a
     * missing id yields null, and every use goes through a safe call.
     */
    private val appBarLayout: AppBarLayout? by lazy { findViewById(R.id.ablBar) }
    private val hlHint: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private val ctlBar: XCollapsingToolbarLayout? by lazy { findViewById(R.id.ctlBar) }
    private val vBodyBg: View? by lazy { findViewById(R.id.vBodyBg) }
    private val ivImageBg: ImageView? by lazy { findViewById(R.id.ivImageBg) }
    private val tbTitle: Toolbar? by lazy { findViewById(R.id.tbTitle) }
    private val ivBtnBack: ImageView? by lazy { findViewById(R.id.ivBtnBack) }
    private val ivBtnShare: ImageView? by lazy { findViewById(R.id.ivBtnShare) }
    private val rvTags: RecyclerView? by lazy { findViewById(R.id.rvTags) }
    private val rvTab: RecyclerView? by lazy { findViewById(R.id.rvTab) }
    private val vpPager: ViewPager? by lazy { findViewById(R.id.vpPager) }
    private val tvName: TextView? by lazy { findViewById(R.id.tvName) }
    private val ivSex: ImageView? by lazy { findViewById(R.id.ivSex) }
    private val tvAuthorName: TextView? by lazy { findViewById(R.id.tvAuthorName) }
    private val tvMsgNum: TextView? by lazy { findViewById(R.id.tvMsgNum) }
    private val tvFanNum: TextView? by lazy { findViewById(R.id.tvFanNum) }
    private val tvTalkedNum: TextView? by lazy { findViewById(R.id.tvTalkedNum) }
    private val sflBtnFollow: ShapeFrameLayout? by lazy { findViewById(R.id.sflBtnFollow) }
    private val ivFollow: ImageView? by lazy { findViewById(R.id.ivFollow) }
    private val tvFollow: TextView? by lazy { findViewById(R.id.tvFollow) }
    private val flToChat: FrameLayout? by lazy { findViewById(R.id.flToChat) }
    private val sllBtnToChat: ShapeLinearLayout? by lazy { findViewById(R.id.sllBtnToChat) }
    /**
     * The three adapters are created in initView; getInfo's success path reaches them through safe
     * calls, so it skips the page and tab setup if they are still null.
     */
    private var tabAdapter: TabAdapter? = null
    private var adapterTag: TagAdapter? = null
    private var pagerAdapter: FragmentAdapter<AppFragment<*>>? = null
    /**
     * This holds the last successful response; share, author, chat, follow and unfollow all read
     * their ids from it.
     */
    private var mBean: AiInfoApi.Bean? = null

    companion object {
        private const val INTENT_KEY_IN_ID = ""
        /**
         * Both flag keys are compared against "1" later; any other value, including a missing
         * extra, counts as false.
         */
        private const val INTENT_KEY_IN_IS_OPEN_COMMENT = "is_open_comment"
        private const val INTENT_KEY_IN_IS_FROM_HOME = "is_from_home"

        /**
         * This passes no comment flag, so the page opens on the details tab.
         */
        fun start(context: Context, id: String?) {
            startWithComment(context, id, "")
        }

        fun startWithComment(context: Context, id: String?, openComment: String?) {
            startWithFlags(context, id, openComment, "")
        }

        /**
         * The from-home flag makes the chat button close this screen instead of opening a new
         * chat.
         */
        fun startFromHome(context: Context, id: String?) {
            startWithFlags(context, id, "", "1")
        }

        fun startWithFlags(
            context: Context,
            id: String?,
            openComment: String?,
            fromHome: String?
        ) {
            val intent = Intent(context, RoleDetailsActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_IS_OPEN_COMMENT, openComment)
            intent.putExtra(INTENT_KEY_IN_IS_FROM_HOME, fromHome)
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in the current task.
            if (context is Activity) {
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * This is called once by initData and again by each retry from RetryActionListener, always
     * with the same id.
     */
    fun getInfo(id_intent: String?) {
        EasyHttp.post(this)
            .api(AiInfoApi().apply {
                // Under this cache mode, a failed network request can be answered from a cached
                // copy of an earlier response.
                setCacheMode(CacheMode.USE_CACHE_AFTER_FAILURE)
                id = id_intent
            })
            .request(object : HttpCallbackProxy<HttpData<AiInfoApi.Bean?>>(this) {
                override fun onHttpSuccess(result: HttpData<AiInfoApi.Bean?>) {
                    if (result.isSuccess()) {
                        mBean = result.getData()
                        setInfoView(result.getData())
                        // Pages are appended, so the details fragment is index 0 and the comments
                        // fragment is index 1; the delayed jump below and the chat bar visibility
                        // in onPageSelected rely on that order.
                        pagerAdapter?.addFragment(
                            RoleDetailsFragment.newInstance(getString(INTENT_KEY_IN_IS_FROM_HOME)),
                            ""
                        )
                        pagerAdapter?.addFragment(CommentFragment(), "")
                        tabAdapter?.setTitle("")
                        // The second tab shows the comment count as text; for example, 12 becomes
                        // "12", and a null count becomes "null".
                        tabAdapter?.setTitle("" + mBean?.commentNum)
                        showComplete()
                        // After a 400 ms delay, which gives the pages time to attach, this
                        // collapses the app bar with animation and moves to the comments page.
                        if (getString(INTENT_KEY_IN_IS_OPEN_COMMENT) == "1") {
                            postDelayed({
                                appBarLayout?.setExpanded(false, true)
                                vpPager?.setCurrentItem(1)
                            }, 400)
                        }
                    } else toast(result.message).also {
                        setStatusLayoutBackground(
                            ContextCompat.getColor(
                                this@RoleDetailsActivity,
                                R.color.cr_f4
                            )
                        )
                        showEmpty()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // The proxy's own failure handling runs first, and then the error state
                    // replaces the content.
                    super.onHttpFail(throwable)
                    this@RoleDetailsActivity.setStatusLayoutBackground(
                        ContextCompat.getColor(this@RoleDetailsActivity, R.color.cr_f4)
                    )
                    showError(RetryActionListener(this@RoleDetailsActivity, id_intent))
                }

                // The loading state is posted 400 ms after the request starts instead of being
                // shown at once; super is not called here.
                override fun onHttpStart(api: IRequestApi) {
                    postDelayed({ showLoading(true) }, 400)
                }
            })
    }

    /**
     * A follow request for the loaded role's id. Only a successful result is handled: the button
     * is repainted as followed and FollowNotifier is told that the follow state changed.
     */
    private fun follow() {
        EasyHttp.post(this)
            .api(AiFollowAiApi().apply { id = (mBean?.idValue) })
            .request(object : HttpCallbackProxy<HttpData<Any?>>(this) {
                override fun onHttpSuccess(result: HttpData<Any?>) {
                    if (result.isSuccess()) {
                        toastSuccess("")
                        setFollowView(1)
                        FollowNotifier.notifyChanged()
                    }
                }
            })
    }

    private fun isFromHome(): Boolean {
        return getString(INTENT_KEY_IN_IS_FROM_HOME) == "1"
    }

    override fun getLayoutId() = R.layout.role_details_activity

    /**
     * StatusAction's showLoading, showEmpty, showError and showComplete act on the status layout
     * returned here.
     */
    override fun getStatusLayout(): StatusLayout? {
        return hlHint
    }

    override fun initData() {
        val iv: String? = getString(INTENT_KEY_IN_ID)
        // The first load uses a transparent status background; both failure paths switch it to the
        // light colour before showing their state.
        setStatusLayoutBackground(ContextCompat.getColor(this, R.color.transparent))
        getInfo(iv)
    }

    override fun initView() {
        setOnClickListener(
            R.id.ivBtnBack, R.id.ivBtnShare,
            R.id.llAuthor, R.id.sflBtnFollow,
            R.id.sllBtnToChat
        )
        // ImmersionBar pads the toolbar so it sits below the status bar.
        ImmersionBar.setTitleBar(this, tbTitle)
        ctlBar?.addOnScrimsStateChangeListener(this)
        adapterTag = TagAdapter(this, "")
        rvTags?.let {
            // Flexbox lays the tags out left to right, wrapping onto new rows when a row is full.
            it.layoutManager = FlexboxLayoutManager(it.context).apply {
                flexWrap = FlexWrap.WRAP
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
            }
            it.adapter = adapterTag
            // Nested scrolling is turned off on both lists so they don't take part in the app
            // bar's collapse scrolling.
            it.setNestedScrollingEnabled(false)
        }
        pagerAdapter = FragmentAdapter(this)
        vpPager?.adapter = pagerAdapter
        vpPager?.addOnPageChangeListener(this)
        tabAdapter = TabAdapter(this, 3, false)
        rvTab?.adapter = tabAdapter
        rvTab?.setNestedScrollingEnabled(false)
        tabAdapter?.setOnTabSelectedListener(this)
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun onClick(view: View) {
        // Taps that the throttler blocks on this view are ignored, which stops repeated requests
        // and screens from quick taps.
        if (ClickThrottler.isViewBlocked(view)) {
            return
        }
        when (view.id) {
            R.id.ivBtnBack -> finish()
            R.id.ivBtnShare -> ShareAiActivity.start(
                this,
                mBean?.idValue
            )

            R.id.llAuthor ->
                AuthorPersonalDataActivity.start(
                    this, mBean?.createUser
                )

            R.id.sllBtnToChat -> {
                // When this screen was opened from home, finishing it returns to the earlier
                // screen instead of stacking another chat screen on top.
                if (isFromHome()) {
                    finish()
                    return
                }
                ChatActivity.startWithInfo(
                    this,
                    mBean?.idValue,
                    mBean?.nicknameValue,
                    mBean?.messageNumValue,
                    StringUtils.firstNonEmpty(
                        mBean?.bgImageOriginalValue,
                        mBean?.bgImageValue
                    ),
                    mBean?.headImage,
                    mBean?.isFollow?.toString(),
                    mBean?.memoryPermBoughtValue,
                    mBean?.memoryPermStatusValue
                )
            }

            R.id.sflBtnFollow -> {
                // Follow or unfollow is chosen from the label's current text, which setFollowView
                // sets after each change.
                val tvValue = tvFollow?.text
                if (tvValue == "") follow() else unFollow()
            }
        }
    }

    override fun onDestroy() {
        // Audio is released before super.onDestroy; after it, the pager adapter is detached and
        // both listeners are cleared.
        AudioPlayerManager.getInstance().release()
        super.onDestroy()
        vpPager?.setAdapter(null)
        vpPager?.removeOnPageChangeListener(this)
        tabAdapter?.setOnTabSelectedListener(null)
    }

    override fun onPageSelected(position: Int) {
        tabAdapter?.setSelectedPosition(position)
        // The tab highlight follows swipes, and the chat bar is shown only on the details page,
        // index 0.
        flToChat?.visibility = if (position == 0) View.VISIBLE else View.GONE
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onScrimsStateChange(layout: XCollapsingToolbarLayout?, shown: Boolean) {
        // When the scrim shows, the body background appears and the back and share icons switch to
        // their second set; when it hides, both revert.
        if (shown) {
            vBodyBg?.visibility = View.VISIBLE
            ivBtnBack?.setImageResource(R.drawable.role_center_back_2_icon)
            ivBtnShare?.setImageResource(R.drawable.role_center_share_2_icon)
        } else {
            vBodyBg?.visibility = View.GONE
            ivBtnBack?.setImageResource(R.drawable.role_center_back_1_icon)
            ivBtnShare?.setImageResource(R.drawable.role_center_share_1_icon)
        }
    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        // A tab tap moves the pager, and onPageSelected then updates the highlight.
        vpPager?.currentItem = position
        return true
    }

    private fun setInfoView(bean: AiInfoApi.Bean?) {
        // A null bean leaves every view unchanged.
        bean?.let {
            ImageLoader.load(
                this,
                ivImageBg,
                StringUtils.firstNonEmpty(bean.bgImageOriginalValue, bean?.bgImageValue)
            )
            tvName?.text = it.nicknameValue
            when (bean.sex) {
                "" -> ivSex?.setImageResource(R.drawable.role_center_gender_male_icon)
                "" -> ivSex?.setImageResource(R.drawable.role_center_gender_female_icon)
                else -> ivSex?.setImageResource(R.drawable.role_center_gender_other_icon)
            }
            tvAuthorName?.text = it.authorName
            tvMsgNum?.text = it.messageNumValue
            tvFanNum?.text = it.followedNum
            tvTalkedNum?.text = it.friendsNum
            // Follow state comes from the bean as an Int and goes through the same check that
            // follow and unFollow use.
            setFollowView(it.isFollow)
            // A null or empty tag list hides the row; otherwise the adapter gets one name per tag
            // in order, and a tag with a null name adds a null entry.
            if (it.roleTagsValue.isNullOrEmpty()) {
                rvTags?.visibility = View.GONE
            } else {
                adapterTag?.run {
                    data = mutableListOf<String?>().apply {
                        it.roleTagsValue?.forEach { e ->
                            add(e?.name)
                        }
                    }
                }
                rvTags?.visibility = View.VISIBLE
            }
        }
    }

    private fun setFollowView(isFollow: Int?) {
        // Only exactly 1 counts as followed; null, 0 and any other value get the second fill
        // colour.
        if (isFollow != null && isFollow == 1) {
            sflBtnFollow?.shapeDrawableBuilder
                ?.setSolidColor(ContextCompat.getColor(this, R.color.cr_d1d5db))
                ?.intoBackground()
        } else {
            sflBtnFollow?.shapeDrawableBuilder
                ?.setSolidColor(ContextCompat.getColor(this, R.color.cr_111827))
                ?.intoBackground()
        }
        tvFollow?.text = ""
    }

    /**
     * This mirrors follow(): on success the button is repainted as not followed and FollowNotifier
     * is told that the follow state changed.
     */
    private fun unFollow() {
        EasyHttp.post(this)
            .api(AiUnFollowAiApi().apply { id = (mBean?.idValue) })
            .request(object : HttpCallbackProxy<HttpData<Any?>>(this) {
                override fun onHttpSuccess(result: HttpData<Any?>) {
                    if (result.isSuccess()) {
                        setFollowView(0)
                        FollowNotifier.notifyChanged()
                    }
                }
            })
    }

    /**
     * Each tab whose title passes the prefix check is rewritten to the new count; a null count
     * becomes the text "null".
     */
    fun setTabCommentNum(commentNum: String?) {
        tabAdapter?.data?.forEachIndexed { index, s ->
            if (s?.startsWith("") == true) {
                tabAdapter?.setItemText(index, "" + commentNum)
            }
        }
    }

    /**
     * Returns the loaded bean, or null before the first successful load.
     */
    fun getDataInfo(): AiInfoApi.Bean? {
        return mBean
    }
}
