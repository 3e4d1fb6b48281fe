/*
 * Runs the app's main screen: five bottom navigation items drive a ViewPager of five fragments,
 * and startup calls ask the server for a version check, configuration, share data and a push
 * registration update. initView builds the navigation list and registers the push-message
 * receiver, then initData builds the pager, applies the fragment class requested by the launch
 * intent and starts the network calls. Only when SaveDataHelper holds a token does it fetch config
 * and share data, open the user database, show the teen-mode dialog and send the push id.
 * Navigation taps go through onNavigationItemSelected, which can refuse a switch for login or
 * teen-mode reasons.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.icu.util.Calendar
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.tencent.bugly.crashreport.CrashReport
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppApplication
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.common.adapter.NavigationAdapter
import com.melnenix.liveai.db.DbHelper
import com.melnenix.liveai.http.api.GetConfigsApi
import com.melnenix.liveai.http.api.GetVersionApi
import com.melnenix.liveai.http.api.ShareUrlApi
import com.melnenix.liveai.http.api.UserUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.ui.dialog.TeenModeDialog
import com.melnenix.liveai.ui.dialog.UpdateDialog
import com.melnenix.liveai.ui.fragment.HomeFragment
import com.melnenix.liveai.ui.fragment.MessageFragment
import com.melnenix.liveai.ui.fragment.MineFragment
import com.melnenix.liveai.ui.fragment.SquareFragment
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.util.ReceiverUtils
import com.melnenix.liveai.util.TimeUtils
import app.ui.helper.AppConfig
import app.ui.helper.ConfigStore
import config.ExitHelper
import androidx.core.content.ContextCompat
import manager.ActivityStack
import base.BaseDialog as DialogView
import base.FragmentAdapter
import kotlin.jvm.JvmStatic

class HomeActivity  : AppActivity(), NavigationAdapter.OnItemSelectedListener  {
    /**
     * Both views are looked up lazily on first use, so they are only read after the layout is set;
     * the nullable type lets every caller use safe calls.
     */
    private val viewPager: ViewPager? by lazy { findViewById(R.id.vpPager) }
    private val navigationView: RecyclerView? by lazy { findViewById(R.id.rvNavigation) }

    /**
     * Assigned in initData; until then onNewIntent skips switching because this is still null.
     */
    private var pagerAdapter: FragmentAdapter<AppFragment<*>>? = null
    private var navigationAdapter: NavigationAdapter? = null

    companion object {
        // 标识当前的 Fragment
        private const val INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex"

        // 标识要跳转的 Fragment
        private const val INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass"

        @JvmStatic
        fun start(context: Context) {
            startWithFragment(context, HomeFragment::class.java)
        }

        /**
         * Launches the screen with the fragment class in the extras; onNewIntent later turns that
         * class into a pager index.
         */
        @JvmStatic
        fun startWithFragment(
            context: Context,
            fragmentClass: Class<out AppFragment<*>?>? = HomeFragment::class.java,
        ) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.home_activity
    }

    override fun initView() {
        // The five items are added in the same order as the five fragments in initData, so a
        // navigation position equals a pager index.
        val navigationAdapter = NavigationAdapter(this)
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                ContextCompat.getDrawable(this, R.drawable.home_home_selector),
                ContextCompat.getDrawable(this, R.drawable.home_home_selector)
            ))
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                ContextCompat.getDrawable(this, R.drawable.home_square_selector),
                ContextCompat.getDrawable(this, R.drawable.home_square_selector2)
            ))
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                ContextCompat.getDrawable(this, R.drawable.home_create_not_selected_icon2),
                ContextCompat.getDrawable(this, R.drawable.home_create_not_selected_icon)
            ))

        navigationAdapter.addItem(
            NavigationAdapter.Item(
                ContextCompat.getDrawable(this, R.drawable.home_message_selector),
                ContextCompat.getDrawable(this, R.drawable.home_message_selector2)
            ))
        navigationAdapter.addItem(
            NavigationAdapter.Item(
                ContextCompat.getDrawable(this, R.drawable.home_my_selector),
                ContextCompat.getDrawable(this, R.drawable.home_my_selector2)
            ))
        navigationAdapter.setOnItemSelectedListener(this)
        navigationView?.adapter = navigationAdapter
        this.navigationAdapter = navigationAdapter

        // Registration errors are reported to CrashReport instead of stopping the screen from
        // loading.
        try {
            val setFilter = IntentFilter()
            setFilter.addAction(AppConfig.packagePrefix + ".message")  //只有持有相同的action的接受者才能接收此广播
            ReceiverUtils.registerReceiver(this, myReceiver, setFilter, false)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    override fun initData() {
        val pagerAdapter = FragmentAdapter<AppFragment<*>>(this)

        pagerAdapter.addFragment(HomeFragment())
        pagerAdapter.addFragment(SquareFragment())
        // Position 2 holds a second HomeFragment; tapping that item opens AiCreateImageActivity
        // instead of paging to it.
        pagerAdapter.addFragment(HomeFragment())
        pagerAdapter.addFragment(MessageFragment())
        pagerAdapter.addFragment(MineFragment())

        viewPager?.adapter = pagerAdapter
        this.pagerAdapter = pagerAdapter

        // Must run after pagerAdapter is assigned, otherwise the guard in onNewIntent skips the
        // jump to the requested fragment.
        onNewIntent(intent)
        getNewVersion()
        // With no token the user is sent to one-key login and none of the account-dependent calls
        // below run.
        if (SaveDataHelper.getToken().isEmpty()) {
            LoginUtils.openOneKeyLogin(this)
        } else {
            // Config is fetched only when the in-memory store is empty, so a store already filled
            // by an earlier call is reused.
            if (ConfigStore.configMap.isEmpty()) {
                // 获取配置
                getConfig("系统协议,海报,系统配置")
            }
            // 获取分享参数
            getShareUrlApi()
            DbHelper.openUserDatabase(SaveDataHelper.getUserId())

            // The reminder is skipped when isUserModelType2() is true; otherwise it waits 2000 ms
            // and then stores the current time, which shouldShowDialog reads to limit the dialog
            // to once a day.
            if (!SaveDataHelper.isUserModelType2()) {
                if (shouldShowDialog()) {
                    // 添加延迟任务
                    postDelayed({
                        TeenModeDialog.TeenModeBuilder(this)
                            .setListener(TeenModeListener(this))
                            .show()
                        SaveDataHelper.setShowDialogTeenMode(Calendar.getInstance().timeInMillis)
                    }, 2 * 1000)
                }
            }
            // 推送id更新
            getRegistrationID()
        }
    }


    override fun onBackPressed() {
        // When ExitHelper.canExit() returns false only the hint toast appears, so a single press
        // never leaves.
        if (!ExitHelper.canExit()) {
            toast(R.string.home_exit_hint)
            return
        }
        // 退出应用程序
        moveTaskToBack(false)
        // Moving the task back first hides the app at once; all tracked activities are finished
        // 300 ms later.
        postDelayed({ ActivityStack.getInstance().finishAll() }, 300)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        unregisterReceiver(myReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (pagerAdapter != null) {
            // 跳转到指定的页
            switchFragment(pagerAdapter!!.getFragmentIndex(getSerializable<Class<AppFragment<*>>>(
                INTENT_KEY_IN_FRAGMENT_CLASS)))
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the index saved below; switchFragment ignores -1 and any value it does not
        // list.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX))
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (viewPager != null) {
            // 保存当前 Fragment 索引位置
            outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, viewPager!!.currentItem)
        }
    }

    /**
     * [NavigationAdapter.OnItemSelectedListener]
     */
    override fun onNavigationItemSelected(position: Int): Boolean {
        // The return value reports whether the tap actually switched pages; every branch that
        // opens a dialog, login or another activity returns false.
        when(position) {
            // Position 0 gets the dark bar colour with light status-bar text; positions 1, 3 and 4
            // use the light colours with dark text.
            0 -> {
                viewPager?.currentItem = position
                navigationView?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cr_111827));
                getStatusBarConfig().statusBarDarkFont(false).statusBarColor(R.color.cr_111827).init()
                return true
            }
            1 -> {
                // Square, create and message tabs are blocked while isUserModelType2() is true and
                // show the teen-mode message instead.
                if (SaveDataHelper.isUserModelType2()) {
                    showTeenModeMessageDialog()
                    return false
                }
                navigationView?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cr_f2));
                getStatusBarConfig().statusBarDarkFont(true).statusBarColor(R.color.cr_f4).init()
                viewPager?.currentItem = position
                return true
            }
            2 -> {
                if (SaveDataHelper.isUserModelType2()) {
                    showTeenModeMessageDialog()
                    return false
                }
                AiCreateImageActivity.start(this)
                return false
            }
            3 -> {
                // Message and mine tabs need a token; without one, login opens from the
                // application context and the page stays unchanged.
                if (SaveDataHelper.getToken().isEmpty()) {
                    LoginUtils.openOneKeyLogin(AppApplication.getInstance())
                    return false
                }
                if (SaveDataHelper.isUserModelType2()) {
                    showTeenModeMessageDialog()
                    return false
                }
                navigationView?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cr_f2));
                getStatusBarConfig().statusBarDarkFont(true).statusBarColor(R.color.cr_f4).init()
                viewPager?.currentItem = position
                return true
            }
            4 -> {
                if (SaveDataHelper.getToken().isEmpty()) {
                    LoginUtils.openOneKeyLogin(AppApplication.getInstance())
                    return false
                }

                // For the mine tab isUserModelType2() opens SettingActivity instead of the
                // teen-mode dialog.
                if (SaveDataHelper.isUserModelType2()) {
                    startActivity(SettingActivity::class.java)
                    return false
                }
                navigationView?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cr_f2));
                getStatusBarConfig().statusBarDarkFont(true).statusBarColor(R.color.cr_f4).init()
                viewPager?.currentItem = position
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * 切换 Fragment
     */
    private fun switchFragment(index: Int) {
        // Unlike onNavigationItemSelected, this moves the pager and marks the item as selected
        // without the login or teen-mode checks and without touching the status bar. Index 2 and
        // other values match no branch and change nothing.
        when (index) {
            0 -> {
                viewPager?.currentItem = index
                navigationAdapter?.setSelectedPosition(index)
                navigationView?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cr_111827));
            }
            1, 3, 4 -> {
                navigationView?.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cr_f2));
                viewPager?.currentItem = index
                navigationAdapter?.setSelectedPosition(index)
            }
            -1 -> return
        }
    }

    /**
     * 获取推送id
     *
     * @param registrationId 广播传递过来的registrationId  可以不传
     */
    private fun getRegistrationID(registrationId: String? = null) {
        // A null or empty value from the broadcast falls back to the id JPushInterface reports for
        // this device.
        var registrationId = registrationId
        if (registrationId.isNullOrEmpty()) {
            // 获取当前设备对应的 Registration ID
            registrationId = JPushInterface.getRegistrationID(this)
        }
        val userInfo = SaveDataHelper.getUserInfo()
        val savedRid = userInfo?.getRegistrationId()

        // The server is updated only when an id exists and it differs from the one in the saved
        // user info; for example, saved "A" and current "A" sends nothing.
        if (!registrationId.isNullOrEmpty() && savedRid != registrationId) {
            EasyHttp.post(this)
                .api(UserUpdateApi().apply {
                    this.registrationId = registrationId
                })
                .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                    // The empty start and end overrides, here and in the other requests, leave
                    // those callbacks with no work.
                    override fun onHttpStart(api: IRequestApi) {

                    }

                    override fun onHttpEnd(api: IRequestApi) {

                    }
                })
        }
    }

    /**
     * 检查更新
     */
    private fun getNewVersion() {
        EasyHttp.post(this)
            .api(GetVersionApi().apply {
                // The platform is always sent as "1".
                platform = "1"
            })
            .request(object : HttpCallbackProxy<HttpData<GetVersionApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpSuccess(data: HttpData<GetVersionApi.Bean>) {
                    if (data.isSuccess) {
                        val bean = data.data
                        if (bean != null) {
                            // A missing server versionCode counts as 0, so it cannot exceed a
                            // positive local code; server 12 against local 11 shows the dialog.
                            if ((bean.versionCode ?: 0) > AppConfig.getVersionCode()) {
                                // Forced update is on only when forceUpdate is exactly the string
                                // "1".
                                UpdateDialog.Builder(this@HomeActivity)
                                    .setTitle(bean.title)
                                    .setForceUpdate(bean.forceUpdate == "1")
                                    .setContent(bean.content)
                                    .setDownloadUrl(bean.downloadUrl)
                                    .show()
                            }
                        }
                    }
                }
            })

    }

    /**
     * 获取后台配置
     */
    private fun getConfig(keys: String) {
        EasyHttp.post(this)
            .api(GetConfigsApi().apply {
                // keys is a single comma-separated string of config group names, passed through
                // unchanged.
                this.keys = keys
            })
            .request(object : HttpCallbackProxy<HttpData<GetConfigsApi.Bean>>(this@HomeActivity) {
                override fun onHttpSuccess(data: HttpData<GetConfigsApi.Bean>) {
                    if (data.isSuccess) {
                        // Every entry of every returned group is flattened into one map keyed by
                        // code, so a later duplicate code overwrites an earlier one; a null code
                        // or value is stored as the text "null".
                        data.data?.forEach {
                            it.data?.forEach {
                                ConfigStore.configMap[it?.code.toString()] = it?.value.toString()
                            }
                        }
                        // The start page is set from AppConfig only after a successful config
                        // response.
                        SaveDataHelper.setStartPage(AppConfig.defaultStartPage)
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {
                }

                override fun onHttpStart(api: IRequestApi) {
                }
            })
    }

    /**
     * Holds the activity so the dialog's cancel action can open TeenModeActivity.
     */
    private class TeenModeListener(private val activity: HomeActivity) : TeenModeDialog.OnTeenModeListener {
        override fun onCancel(dialog: DialogView?) {
            activity.startActivity(TeenModeActivity::class.java)
        }
    }

    /**
     * 接收推送广播，获取 registrationId
     */
    private val myReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Checks the action again before reading the "rid" extra, which may be absent;
            // getRegistrationID then falls back to the SDK's id.
            if (intent.action == AppConfig.packagePrefix + ".message") {
                val registrationId: String? = intent.getStringExtra("rid")

                getRegistrationID(registrationId)
            }

        }
    }

    /**
     * 获取分享参数
     */
    private fun getShareUrlApi() {
        EasyHttp.post(this)
            .api(ShareUrlApi())
            .request(object : HttpCallbackProxy<HttpData<ShareUrlApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {

                }

                override fun onHttpSuccess(data: HttpData<ShareUrlApi.Bean>) {
                    if (data.isSuccess) {
                        // The share URL, text and image are written to ConfigStore only when the
                        // response succeeds and carries data.
                        data.data?.let { bean ->
                            ConfigStore.shareUrl = bean.url
                            ConfigStore.shareContent = bean.content
                            ConfigStore.shareImage = bean.image
                        }
                    }
                }
            })
    }

    /**
     * 判断是否显示青少年模式弹窗-每天显示一次
     */
    private fun shouldShowDialog(): Boolean {
        val showTime: Long = SaveDataHelper.getShowDialogTeenMode()
        // A stored 0 means the dialog has never been shown, so it shows; otherwise it shows again
        // only when TimeUtils.isSameDay returns false for the stored time.
        return showTime == 0L || !TimeUtils.isSameDay(showTime)
    }

    private fun showTeenModeMessageDialog() {
        MessageDialog.MessageDialogBuilder(getContext())
            .setMessage("")
            .setMessage("你正在青少年模式中\n青少年模式下无法使用此功能")
            .setMessageWithSign("关闭青少年模式", true)
            .setListener(object : MessageDialog.MessageDialogListener {
                override fun onCancel(dialog: DialogView?) {
                    super.onCancel(dialog)
                }

                // Confirming opens TeenModeActivity; cancelling only runs the listener's default
                // behaviour.
                override fun onConfirm(dialog: DialogView?) {
                    startActivity(TeenModeActivity::class.java)
                }
            })
            .show()
    }

    /**
     * 显示或隐藏底部导航栏
     */
    fun setShowNavigationView(boolean: Boolean) {
        // GONE also frees the bar's layout space, which INVISIBLE would keep.
        navigationView?.visibility = if (boolean) View.VISIBLE else View.GONE
    }
}
