/*
 * Loads the report reasons into a selection list, and on submit sends the chosen reason's value
 * with the character id from the intent and the typed text. The reasons arrive asynchronously, so
 * the submit check depends on what the adapter holds at tap time. Until the list loads, nothing
 * can be selected and submit only shows a hint.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.AiReportApi
import com.melnenix.liveai.http.api.SystemDictApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.ReasonSelectAdapter

/**
 * Reports an AI character: one reason from the server's "举报原因" dictionary and an optional
 * description, sent with AiReportApi.
 */
class ReportActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        /**
         * Used twice: as the parent code requested from the dictionary and as the group name
         * picked out of the response.
         */
        private const val REASON_CODE = "举报原因"

        fun start(context: Context, id: String?) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val reasonList: RecyclerView? by lazy { findViewById(R.id.rv_reason_list) }
    private val contentView: EditText? by lazy { findViewById(R.id.edt_content) }
    private var adapter: ReasonSelectAdapter? = null

    override fun getLayoutId(): Int = R.layout.report_activity

    override fun initView() {
        setOnClickListener(R.id.iv_btn_back, R.id.tv_btn_submit)
        adapter = ReasonSelectAdapter(this).apply {
            // One reason at a time.
            maxCount = 1
            selectionMode = 1
        }
        reasonList?.adapter = adapter
    }

    override fun initData() {
        EasyHttp.post(this)
            .api(SystemDictApi().apply { parentCodes = REASON_CODE })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    // The response may hold several groups; only the first one named like the
                    // request is shown, and a missing group or list gives an empty adapter.
                    val items = result.getData()?.firstOrNull { it.name == REASON_CODE }?.items
                    adapter?.setData(items.orEmpty())
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_btn_back -> finish()
            R.id.tv_btn_submit -> {
                // Nothing selected, or a selected value that is not a dictionary entry, yields
                // null and stops before any request.
                val reason = adapter?.selectedItems?.values?.firstOrNull() as? SystemDictApi.Data
                if (reason == null) {
                    toast(getString(R.string.chat_report_reason))
                    return
                }
                EasyHttp.post(this)
                    .api(AiReportApi().apply {
                        // Reads back the id that start put under the same key.
                        id = getString(INTENT_KEY_IN_ID)
                        type = reason.value
                        // Blank text is sent as an empty string; a missing view sends null.
                        content = contentView?.text?.toString()?.trim()
                    })
                    .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                        override fun onHttpSuccess(result: HttpData<Any>) {
                            toast(getString(R.string.chat_report_done))
                            finish()
                        }
                    })
            }
        }
    }
}
