/*
 * Shows the app version and about text, and asks the server whether a newer release exists.
 * initData fills the version bar and makes a silent request. The reply is cached in mBean and
 * decides whether the new-version label is shown. A tap on check-update reuses mBean when it is
 * set; otherwise it requests again with isShow true so the dialog opens once the reply arrives.
 */
package com.melnenix.liveai.ui.activity

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.GetVersionApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.dialog.UpdateDialog
import com.melnenix.widget.layout.SettingBar
import app.ui.helper.AppConfig
import app.ui.helper.ClickThrottler

class AboutActivity : AppActivity() {

    private val sbVersionNumber by lazy { findViewById<SettingBar>(R.id.sb_version_number) }
    private val sbCheckUpdate by lazy { findViewById<SettingBar>(R.id.sb_check_update) }
    private val tvNewVersion by lazy { findViewById<TextView>(R.id.tv_new_version) }
    private val tvAboutContent by lazy { findViewById<TextView>(R.id.tv_about_content) }

    private val ivLogo by lazy { findViewById<ImageView>(R.id.ivLogo) }

    /**
     * Stays null until a successful reply carries data; once set, later taps show the cached
     * result and never request again.
     */
    private var mBean: GetVersionApi.Bean? = null

    override fun getLayoutId(): Int {
        return R.layout.about_activity
    }

    override fun initView() {
        setOnClickListener(R.id.sb_check_update)
        // Lets the about text scroll inside its TextView.
        tvAboutContent?.movementMethod = ScrollingMovementMethod()
        tvAboutContent?.text = AppConfig.aboutContent()
    }

    override fun initData() {
        sbVersionNumber?.setRightText("v${AppConfig.versionName()}")
        getNewVersion(false)
    }

    /**
     * isShow is true only on the click path, so the request at startup never opens a dialog or
     * toast.
     */
    private fun getNewVersion(isShow: Boolean) {
        //检测新版本
        EasyHttp.post(this)
            .api(GetVersionApi().apply { this.type = "2" })
            .request(object : HttpCallbackProxy<HttpData<GetVersionApi.Bean?>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                }
                override fun onHttpSuccess(result: HttpData<GetVersionApi.Bean?>) {
                    // A non-success result leaves mBean and the label unchanged.
                    if (result.isSuccess()) {
                        mBean = result.getData()
                        // Null data keeps mBean null, so the next tap requests again.
                        mBean?.let { bean ->
                            if ((bean.versionCode ?: 0) > AppConfig.versionCode()) {
                                // A missing versionCode counts as 0 and never beats an installed
                                // code of 1 or more; server 7 against installed 5 shows the label.
                                tvNewVersion?.visibility = View.VISIBLE
                            } else {
                                tvNewVersion?.visibility = View.GONE
                            }
                            if (isShow) {
                                showUpdateDialog()
                            }
                        }
                    }
                }
            })
    }

    private fun showUpdateDialog(){
        mBean?.let { bean ->
            if ((bean.versionCode ?: 0) > AppConfig.versionCode()) {
                // The same comparison as in the request callback; forceUpdate is true only when
                // the server sends exactly "1".
                UpdateDialog.Builder(this)
                    .setTitle(bean.title)
                    .setForceUpdate(bean.forceUpdate == "1")
                    .setContent(bean.content)
                    .setDownloadUrl(bean.downloadUrl)
                    .show()
            } else {
                //无新版本
                toast(R.string.update_no_update)
            }
        }
    }

    override fun onClick(v: View) {
        // Taps that ClickThrottler blocks are ignored.
        if (ClickThrottler.isViewBlocked(v)) return
        when(v.id){
            R.id.sb_check_update->{
                if (mBean == null) {
                    getNewVersion(isShow = true)
                } else {
                    showUpdateDialog()
                }
            }
        }
    }

}
