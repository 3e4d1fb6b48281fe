/*
 * Shows a paged, pull-to-refresh list of followed chats. Tapping a row opens its chat, and a long
 * press offers unfollow behind a confirm dialog. Each request sends pageNum and pageSize. Page 1
 * replaces the adapter data, later pages append, and the total from the response decides when
 * load-more stops. A follow-change observer and the shared isChange flag reset the list to page 1,
 * either at once while resumed or on the next onResume. The observer is added with observeForever
 * in initView and removed in onDestroy.
 */
package com.melnenix.liveai.ui.fragment

import action.StatusAction
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import base.BaseRecyclerAdapter
import base.BaseDialog as DialogView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.http.api.AiUnFollowAiApi
import com.melnenix.liveai.http.api.MessageChatListApi
import com.melnenix.liveai.http.api.MessageFollowListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.MessageChatListAdapter
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.widget.StatusLayout
import kotlin.math.ceil
import app.ui.helper.ClickThrottler
import viewmodel.FollowViewModel

class MessageFollowListFragment :
    AppFragment<AppActivity>(),
    OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener,
    BaseRecyclerAdapter.OnItemLongClickListener,
    StatusAction {

    companion object {
        /**
         * Held in the companion, so every instance sees the same flag. A follow change sets it,
         * and onResume clears it after reloading, so a fragment that was not resumed when the
         * change arrived still refreshes later.
         */
        var isChange = false
        fun newInstance(): MessageFollowListFragment {
            return MessageFollowListFragment()
        }
    }

    private var viewModel: FollowViewModel = FollowViewModel()

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById<SmartRefreshLayout>(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rvList) }

    private val hintLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hlHint) }
    private var adapter: MessageChatListAdapter? = null
    /**
     * pageNum starts at 1 and refresh() sets it back to 1. total is overwritten by each successful
     * response and is read only by onLoadMore.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 10
    private var total: Int = 1

    /** 状态布局 */
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun getLayoutId(): Int {
        return R.layout.message_list_fragment
    }

    override fun initView() {

        adapter = MessageChatListAdapter(getAttachActivity()!!)
        adapter?.setOnItemClickListener(this)
        adapter?.setOnItemLongClickListener(this)
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshLoadMoreListener(this)
        addObserver()

    }

    private fun addObserver() {
        // observeForever ignores the lifecycle, so the observer keeps firing while the fragment is
        // paused or stopped. Only removeObserver in onDestroy detaches it.
        viewModel.getFollowChange().observeForever(isChangeFollowObserver)
    }

    private val isChangeFollowObserver = Observer<String> {
        // Null or empty change strings are ignored. When the fragment is not resumed, only the
        // flag is set, and onResume does the reload.
        if (it != null && it.isNotEmpty()) {
            isChange = true
            if (isResumed) {
                // 5 秒内重复的刷新请求直接忽略
                if (ClickThrottler.isTagBlocked("MessageFollowListFragment", 5000L)) {
                    return@Observer
                }
                refresh()
            }

        }
    }

    override fun initData() {
        context?.let { setStatusLayoutBackground(ContextCompat.getColor(it, R.color.white)) }
        getList()
    }

    private fun getList() {
        EasyHttp.post(this)
            .api(MessageFollowListApi().apply {
                setPageNum(pageNum)
                setPageSize(pageSize)
            })
            .request(object : HttpCallbackProxy<HttpData<MessageChatListApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // Only the first page shows the loading view, after a 400 ms delay. Load-more
                    // relies on the refresh layout's footer instead.
                    if (pageNum == 1) {
                        postDelayed({
                            showLoading(true)
                        }, 400)
                    }
                }

                override fun onHttpSuccess(result: HttpData<MessageChatListApi.Bean>) {
                    val bean = result.getContent()
                    if (bean != null) {
                        // A missing total becomes 0, so the next onLoadMore computes zero pages
                        // and treats the list as fully loaded.
                        total = bean.getTotal() ?: 0
                        // The check is true for both null and empty records. An empty later page
                        // leaves the current rows and status unchanged. An empty first page shows
                        // the empty state without clearing the adapter.
                        if (bean.getRecords()?.isEmpty() != false) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                        } else {
                            if (pageNum == 1) {
                                adapter?.setData(bean.getRecords()?.toMutableList())
                            } else {
                                adapter?.addData(bean.getRecords()?.toMutableList())
                            }
                            showComplete()
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Any failure, including one on a later page, switches to the error view.
                    // Retry requests the current pageNum again.
                    showError(ErrorRetryListener(this@MessageFollowListFragment))
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Both are finished here because the same request serves pull-to-refresh and
                    // load-more.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val item = adapter?.getItem(position)
        // If no item is found, a null chat id is passed on.
        context?.let { ChatActivity.startWithId(it, item?.getChatId(), "1") }

    }

    override fun onItemLongClick(
        recyclerView: RecyclerView?,
        itemView: View?,
        position: Int
    ): Boolean {
        context?.let {
            MenuDialog.Builder(it)
                .setEditVisible(false)
                .setDeleteStyle()
                .setListener(DeleteMenuListener(it, this, position))
                .show()
        }
        return true
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, total 25 and pageSize 10 give ceil(2.5) = 3 pages. At pageNum 2 the count
        // rises to 3 and page 3 is fetched. At pageNum 3 loadAll is true, so no request is sent
        // and the footer shows no more data.
        val loadAll: Boolean = ceil((total.toFloat() / pageSize).toDouble()) <= pageNum
        adapter?.setLastPage(loadAll)
        if (!loadAll) {
            pageNum++;
            getList();
        } else {
            this@MessageFollowListFragment.refreshLayout?.finishLoadMore()
            this@MessageFollowListFragment.refreshLayout?.setNoMoreData(true);

        }
    }

    private fun refresh() {
        // Clears the no-more-data state set by onLoadMore so that load-more works again after the
        // reload.
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    /**
     * [StatusLayout.OnRetryListener]
     */
    private class ErrorRetryListener(private val fragment: MessageFollowListFragment) :
        StatusLayout.OnRetryListener {

        override fun onRetry(layout: StatusLayout) {
            // 显示加载进度
            fragment.showLoading()

            // After a failed load-more, this asks again for the page number that was already
            // incremented.
            fragment.getList()
        }
    }

    private class DeleteMenuListener internal constructor(
        private val context: Context,
        private val fragment: MessageFollowListFragment,
        private val position: Int
    ) : MenuDialog.MenuListener {
        override fun onEdit(dialog: DialogView?) {
            //编辑
        }

        override fun onDelete(dialog: DialogView?) {
            MessageDialog.MessageDialogBuilder(context)
                .setConfirmText("确认删除")
                .setMessage("")
                .setTitle("是否确认删除？")
                .applyDefaults()
                .setCancelViewTextColor()
                .setCancelViewBackgroundColor(R.color.common_confirm_bg_color)
                .setConfirmViewBackgroundColor()
                .setListener(DeleteConfirmListener(fragment, position))
                .show()
        }

        private class DeleteConfirmListener internal constructor(
            private val fragment: MessageFollowListFragment,
            private val position: Int
        ) : MessageDialog.MessageDialogListener {
            override fun onConfirm(dialog: DialogView?) {
                fragment.removeItem(position)
            }
        }
    }

    private fun removeItem(position: Int) {
        val item = adapter?.getItem(position)
        EasyHttp.post(this)
            .api(AiUnFollowAiApi().apply { setAiId(item?.getAiId().toString()) })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(result: HttpData<Any>) {
                    // The row is removed locally only when the server reports success. The empty
                    // check is delayed 200 ms and runs after the adapter removal.
                    if (result.isSuccess()) {
                        adapter?.removeItem(position)
                        postDelayed({
                            if (adapter?.getData()?.isEmpty() != false) {
                                showEmpty()
                            }
                        }, 200)
                    }

                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Catches follow changes that arrived while this fragment was not resumed. Because the
        // flag is shared, it also catches changes flagged through another instance.
        if (isChange) {
            refresh()
            isChange = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeObserver()
    }
    private fun removeObserver() {
        viewModel.getFollowChange().removeObserver(isChangeFollowObserver)
    }

}
