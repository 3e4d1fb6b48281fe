/*
 * Collects feedback. initData fetches the question types from the system dictionary and fills
 * SelectQuestionsAdapter with them. The user picks one type, writes a description and may add a
 * contact, and a live counter shows the description's length. On submit, the selected type's
 * value, the trimmed text and the contact are posted with FeedbackApi, and the screen closes on
 * success.
 */
package com.melnenix.liveai.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.FeedbackApi
import com.melnenix.liveai.http.api.SystemDictApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.SelectQuestionsAdapter

/**
 * Feedback, opened from Settings: one question type from the server's "反馈类型" dictionary,
 * a description and an optional contact, sent with FeedbackApi.
 */
class FeedbackActivity : AppActivity() {

    companion object {
        /**
         * The same code is both sent as parentCodes and used to pick the matching group out of the
         * reply.
         */
        private const val QUESTION_CODE = "反馈类型"
        /**
         * Used only in the counter text: after 37 characters it reads "37/200".
         */
        private const val MAX_CONTENT = 200

        fun start(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val questionList: RecyclerView? by lazy { findViewById(R.id.rv_questions_list) }
    private val contentView: EditText? by lazy { findViewById(R.id.edtContent) }
    private val contentNumView: TextView? by lazy { findViewById(R.id.tvContentNum) }
    private val contactView: EditText? by lazy { findViewById(R.id.edtContact) }
    private var adapter: SelectQuestionsAdapter? = null

    override fun getLayoutId(): Int = R.layout.feedback_activity

    override fun initView() {
        setOnClickListener(R.id.tvBtnSubmit)
        // One question type at a time.
        adapter = SelectQuestionsAdapter(this).apply { reset() }
        questionList?.adapter = adapter
        // Runs after every edit; a null Editable shows 0.
        contentView?.doAfterTextChanged { contentNumView?.text = "${it?.length ?: 0}/$MAX_CONTENT" }
    }

    override fun initData() {
        EasyHttp.post(this)
            .api(SystemDictApi().apply { parentCodes = QUESTION_CODE })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    // Of the returned groups, only the first whose name equals QUESTION_CODE is
                    // used; no match or no data leaves the list empty.
                    val items = result.getData()?.firstOrNull { it.name == QUESTION_CODE }?.items
                    adapter?.setData(items.orEmpty())
                }
            })
    }

    override fun onClick(view: View) {
        if (view.id != R.id.tvBtnSubmit) return
        // Takes the first selected value; a value that is not a SystemDictApi.Data becomes null
        // here and is treated as no selection.
        val question = adapter?.selectedItems?.values?.firstOrNull() as? SystemDictApi.Data
        val content = contentView?.text?.toString()?.trim().orEmpty()
        if (question == null) {
            toast(R.string.feedback_select_type)
            return
        }
        if (content.isEmpty()) {
            toast(R.string.feedback_input_content)
            return
        }
        EasyHttp.post(this)
            .api(FeedbackApi().apply {
                type = question.value
                this.content = content
                // The contact is optional: an empty field is sent as an empty string, and a
                // missing view sends null.
                contact = contactView?.text?.toString()?.trim()
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    toast(R.string.feedback_done)
                    finish()
                }
            })
    }
}
