/*
 * Loads the chat models from the server, lets the user pick one and, on confirm, saves that choice
 * on the server and hands the chosen item back to whoever opened the screen. start() opens the
 * activity with a ChatModelResultCallback instead of a request code, and that callback turns the
 * returned Intent into a listener call. initView wires the list and its spacers, and initData
 * starts getList. getList fills the adapter, preselects the item the server flagged, and switches
 * the status layout between loading, empty, error and complete. toConfirm posts the selected id,
 * and only a successful reply sets RESULT_OK with the item under INTENT_KEY_OUT_BEAN and finishes.
 */
package com.melnenix.liveai.ui.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.GetChatModelListApi
import com.melnenix.liveai.http.api.UserSetChatModelApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.ChatModelAdapter
import com.melnenix.liveai.ui.dialogfragment.FAQDialogFragment as FaqDialogFragment
import com.melnenix.liveai.widget.StatusLayout
import com.melnenix.widget.layout.WrapRecyclerView
import action.StatusAction
import extensions.DimenUtils
import base.BaseActivity

/**
 *  聊天模型选择
 */
class ChatModelSelActivity : AppActivity(), OnRefreshLoadMoreListener, StatusAction {

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private val rvList: WrapRecyclerView? by lazy { findViewById(R.id.rvList) }
    private var adapter: ChatModelAdapter? = null

    companion object {
        private const val INTENT_KEY_OUT_BEAN: String = "bean_out"

        /**
         * The listener may be null, in which case the result is dropped without any call.
         */
        fun start(activity: BaseActivity, listener: ChatModelSelectListener?) {
            val intent = Intent(activity, ChatModelSelActivity::class.java)
            activity.startActivityForResult(intent, ChatModelResultCallback(listener))
        }

        private class ChatModelResultCallback(
            private val listener: ChatModelSelectListener?
        ) : BaseActivity.OnActivityCallback {
            /**
             * Only a non-null bean together with RESULT_OK reaches onSelected; missing data, a
             * missing bean or any other result code calls onCancel. For example, leaving with Back
             * never calls setResult, so data is null and onCancel runs.
             */
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (listener == null) {
                    return
                }

                if (data == null) {
                    listener.onCancel()
                    return
                }

                val bean = data.getParcelableExtra<GetChatModelListApi.BeanItem>(INTENT_KEY_OUT_BEAN)
                if (bean == null) {
                    listener.onCancel()
                    return
                }

                if (resultCode == RESULT_OK) {
                    listener.onSelected(bean)
                } else {
                    listener.onCancel()
                }
            }
        }

    }

    /**
     * onCancel has an empty default body, so callers only have to implement onSelected.
     */
    interface ChatModelSelectListener {
        /**
         * 选中
         */
        fun onSelected(item: GetChatModelListApi.BeanItem?)

        /**
         * 未选中或已取消
         */
        fun onCancel() {}
    }


    override fun getLayoutId(): Int {
        return R.layout.chat_model_sel_activity
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun initView() {
        setOnClickListener(R.id.ivBtnQuestions, R.id.tvBtnConfirm)
        getStatusBarConfig().statusBarColor(R.color.cr_111827).init()

        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // The refresh layout is disabled, so the list loads once from initData and again only
        // through ChatModelRetryListener.
        refreshLayout?.setEnabled(false)

        adapter = ChatModelAdapter(this)
        rvList?.setAdapter(adapter)

        // The spacers add 18dp above and 39dp below the list as header and footer views rather
        // than as adapter items.
        val hDp = DimenUtils.createSpacerView(this, height = R.dimen.dp_18)
        val bDp = DimenUtils.createSpacerView(this, height = R.dimen.dp_39)
        rvList?.addHeaderView(hDp)
        rvList?.addFooterView(bDp)
    }

    override fun initData() {
        setStatusLayoutBackground(ContextCompat.getColor(this, R.color.cr_111827))
        setStatusLayoutHintColor(R.color.white)

        getList()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnQuestions -> {
                val builder = FaqDialogFragment.FaqDialogBuilder(this)
                builder.show()
            }

            R.id.tvBtnConfirm -> {
                toConfirm()
            }
        }
    }

    /**
     * Used from the error state: a retry shows loading again and repeats the same list request.
     */
    private class ChatModelRetryListener(private val activity: ChatModelSelActivity) : StatusLayout.OnRetryListener {
        override fun onRetry(layout: StatusLayout) {
            activity.showLoading()
            activity.getList()
        }
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    fun getList() {
        val api = GetChatModelListApi()

        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallbackProxy<HttpData<GetChatModelListApi.Bean>>(this@ChatModelSelActivity) {
                override fun onHttpSuccess(result: HttpData<GetChatModelListApi.Bean>) {
                    // A reply the server marks unsuccessful, or one with a null or empty list,
                    // shows the empty state; only onHttpFail shows the error view with retry.
                    if (!result.isSuccess || result.data.isNullOrEmpty()) {
                        showEmpty()
                        return
                    }
                    result.data?.let {
                        adapter?.setData(it)
                        adapter?.refresh()

                        // The index is a position in the server list, the same list just passed to
                        // setData, for each item whose isSelected is 1.
                        it.forEachIndexed { index, item ->
                            if (item?.isSelected == 1) {
                                adapter?.setSelected(index)
                            }
                        }
                        showComplete()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    showError(ChatModelRetryListener(this@ChatModelSelActivity))
                }

                override fun onHttpStart(api: IRequestApi) {
                    // The loading view is posted to run 400 ms after the request starts, not
                    // straight away.
                    postDelayed({ showLoading(true) }, 400)
                }

            })
    }

    private fun toConfirm() {
        // With no selection in the adapter, item and api.id are null and the request is still
        // posted.
        val item = adapter?.getSelectedItem() as GetChatModelListApi.BeanItem?
        val api = UserSetChatModelApi()
        api.id = item?.id
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // An unsuccessful reply leaves the screen open with no result set, so the user
                    // can try again.
                    if (!result.isSuccess) {
                        return
                    }

                    toastSuccess("切换成功！")
                    // finish
                    val intent = Intent()
                    // The item returned is the one whose id was just saved, stored under the key
                    // that ChatModelResultCallback reads.
                    intent.putExtra(INTENT_KEY_OUT_BEAN, item)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

}
