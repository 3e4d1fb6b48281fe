/*
 * Opens a URL in a WebView inside the app, with a title bar and a progress bar around it. start
 * packs the url and title into the intent. initView wires the title bar, JavaScript, DOM storage
 * and two clients; initData then reads the extras to set the title and load the page. The Chrome
 * client drives the progress bar and, when the caller gave no title, shows the page's own title.
 * Back steps through the page history first, and the WebView is destroyed before the activity's
 * own teardown.
 */
package com.melnenix.liveai.common.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity

/**
 * Shows a web page (agreements, policies, payment pages) with the given title. Links open inside
 * the page; back goes back in the page history before it closes the screen.
 */
class BrowserActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_URL = "url"
        private const val INTENT_KEY_IN_TITLE = "title"

        /**
         * Either extra may be null. With a null url, initData loads nothing and the page stays
         * blank.
         */
        fun start(context: Context, url: String?, title: String? = null) {
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL, url)
            intent.putExtra(INTENT_KEY_IN_TITLE, title)
            // Starting an activity from a context that is not an Activity, such as an application
            // context, requires FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val titleBar: TitleBar? by lazy { findViewById(R.id.tb_title) }
    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_browser_progress) }
    private val webView: WebView? by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int {
        return R.layout.browser_activity
    }

    override fun initView() {
        titleBar?.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                // Going through onBackPressed makes the title bar's back button step through the
                // page history, just as the system back key does.
                onBackPressed()
            }
        })
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                // The bar hides once progress reaches 100 and shows again when the next load
                // starts.
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A title given by the caller stays; otherwise the page's own title shows.
                if (getString(INTENT_KEY_IN_TITLE).isNullOrEmpty()) {
                    titleBar?.setTitle(title)
                }
            }
        }
    }

    override fun initData() {
        titleBar?.setTitle(getString(INTENT_KEY_IN_TITLE))
        // With no url extra, nothing is loaded.
        getString(INTENT_KEY_IN_URL)?.let { webView?.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are released while the
        // activity is still tearing down.
        webView?.destroy()
        super.onDestroy()
    }
}
