/*
 * Shows a paged list of message entries fetched from the server, with pull-to-refresh and
 * load-more, and lets the user open, pin, unpin or delete an entry. getList posts MessageNoticeApi
 * with the current pageNum and pageSize. Page 1 replaces the adapter data and later pages append,
 * while the returned total drives the last-page check in onLoadMore. refresh resets pageNum and
 * the no-more-data state before fetching. It runs on pull-down, after a pin or unpin succeeds, on
 * resume when the shared isChange flag is set, and on view-model message events.
 */
package com.melnenix.liveai.ui.fragment

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.helper.ClickThrottler
import action.StatusAction
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.http.api.MessageDeleteApi
import com.melnenix.liveai.http.api.MessageNoticeApi
import com.melnenix.liveai.http.api.MessageTopApi
import com.melnenix.liveai.http.api.MessageUnTopApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.MessagesInteractiveActivity
import com.melnenix.liveai.ui.activity.MessagesSystemActivity
import com.melnenix.liveai.ui.adapter.MessageAdapter
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.widget.StatusLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import androidx.lifecycle.Observer
import viewmodel.MessageViewModel
import base.BaseRecyclerAdapter
import base.BaseDialog as DialogView

class MessageListFragment : AppFragment<AppActivity>(),
    OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.ItemClickListener, BaseRecyclerAdapter.OnItemLongClickListener,
    StatusAction {

    companion object {
        fun newInstance(): MessageListFragment {
            return MessageListFragment()
        }

        /**
         * Lives in the companion object, so every instance shares it. The event observer sets it,
         * and onResume consumes and clears it.
         */
        var isChange: Boolean = false
    }

    /**
     * Built directly rather than through a provider, and used here only for its messageEvents
     * stream.
     */
    private var viewModel: MessageViewModel = MessageViewModel()
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    private var adapter: MessageAdapter? = null
    /**
     * pageNum is 1-based. total starts at 1, so until the first response arrives, onLoadMore
     * treats page 1 as the last page.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1

    override fun getLayoutId(): Int {
        return R.layout.message_list_fragment
    }

    override fun initView() {
        // Throws if the fragment is not attached to an activity when the view is initialised.
        adapter = MessageAdapter(getAttachActivity()!!)
        adapter?.setOnItemLongClickListener(this)
        adapter?.setOnItemClickListener(this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        addObserver()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeObserver()
    }

    override fun initData() {
        context?.let {
            setStatusLayoutBackground(androidx.core.content.ContextCompat.getColor(it, R.color.white))
        }
        getList()
    }

    /**
     * A non-empty event always marks isChange. The list reloads at once only while resumed and
     * when the "MessageListFragment" throttle tag is not blocked within 5000 ms. Otherwise
     * isChange stays true and onResume performs the reload later.
     */
    private var isChangeChatMessagesObserver: Observer<String> = Observer<String> {
        if (it.isNullOrEmpty().not()) {
            isChange = true
            if (isResumed) {
                if (ClickThrottler.isTagBlocked("MessageListFragment", 5000)) return@Observer
                refresh()
            }
        }

    }

    private fun addObserver() {
        // observeForever is not bound to any lifecycle, so the matching removeObserver in
        // onDestroy is what stops the fragment from receiving events after it is gone.
        viewModel.messageEvents().observeForever(isChangeChatMessagesObserver)
    }

    private fun removeObserver() {
        viewModel.messageEvents().removeObserver(isChangeChatMessagesObserver)
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        val messageListItem: MessageNoticeApi.Data? = adapter?.getItem(position)
        // Type "1" opens MessagesSystemActivity, "2" opens MessagesInteractiveActivity, and "3"
        // opens a chat with the entry's userId. Any other type, or a missing item, does nothing.
        when (messageListItem?.type()) {
            "1" -> {
                startActivity(MessagesSystemActivity::class.java)
            }

            "2" -> {
                startActivity(MessagesInteractiveActivity::class.java)
            }

            "3" -> {
                context?.let { ChatActivity.startWithId(it, messageListItem!!.userId(), "1") }
            }
        }
    }

    override fun onItemLongClick(recyclerView: RecyclerView?, itemView: View?, position: Int): Boolean {
        // Every path returns true, so the long-press is always consumed, even when no menu is
        // shown.
        if (getContext() == null) return true
        val context: Context = (getContext())!!
        val data: MutableList<MessageNoticeApi.Data?>? = adapter?.getData()
        if (data.isNullOrEmpty()) return true

        val messageListItem: MessageNoticeApi.Data? = adapter?.getItem(position)
        val topStatus: String? = messageListItem?.topStatus()

        val type = messageListItem?.type()
        // Entries of type "1" and "2" get no menu. Only other types can be pinned, unpinned or
        // deleted.
        if (type == "1" || type == "2") {
            return true
        }
        // A topStatus of "1" marks a pinned entry, so the first option unpins it. Any other value
        // offers pinning instead.
        MenuDialog.Builder(context)
            .setEditText(if ("1" == topStatus) "取消置顶" else "置顶聊天")
            .setDeleteText("删除聊天")
            .setListener(object : MenuDialog.MenuListener {
                override fun onEdit(dialog: DialogView?) {
                    if (topStatus == "1") {
                        postUnTop(messageListItem!!, position)
                    } else {
                        messageListItem?.let { postTop(it, position) }
                    }
                }

                override fun onDelete(dialog: DialogView?) {
                    // Deletion goes through a confirmation dialog, and only its confirm button
                    // calls removeItem.
                    MessageDialog.MessageDialogBuilder(context)
                        .setConfirmText("确认删除")
                        .setMessage("")
                        .setTitle("是否确认删除？").applyDefaults()
                        .setCancelViewTextColor()
                        .setCancelViewBackgroundColor(R.color.common_confirm_bg_color)
                        .setConfirmViewBackgroundColor()
                        .setListener(object : MessageDialog.MessageDialogListener {
                            override fun onConfirm(dialog: DialogView?) {
                                removeItem(messageListItem, position)
                            }
                        })
                        .show()
                }

            }).show()
        return true
    }

    private fun getList() {
        EasyHttp.post(this)
            .api(MessageNoticeApi().apply {
                this.pageNum = this@MessageListFragment.pageNum
                this.pageSize = this@MessageListFragment.pageSize
            }).request(object : HttpCallbackProxy<HttpData<MessageNoticeApi.Bean?>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    if (pageNum == 1) {
                        // Only a first-page load shows the loading state, and it is delayed by 400
                        // ms. Load-more requests rely on the refresh layout's own footer.
                        postDelayed({ showLoading(true) }, 400)
                    }
                }

                override fun onHttpSuccess(result: HttpData<MessageNoticeApi.Bean?>) {
                    result.data()?.let {
                        // A missing total becomes 0, which makes onLoadMore treat the current page
                        // as the last one (ceil(0) = 0 ≤ pageNum).
                        total = it.total() ?: 0
                        // An empty page 1 shows the empty state. An empty later page leaves the
                        // already-loaded list untouched.
                        if (it.list().isNullOrEmpty()) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                        } else {
                            if (pageNum == 1) {
                                adapter?.setData(it.list()?.toList())
                            } else {
                                adapter?.addData(it.list()?.toList())
                            }
                            showComplete()
                        }
                    }

                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Both indicators are finished because the same request can come from a
                    // pull-down refresh or a load-more.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Retry reuses the current pageNum, so a failed load-more retries that same
                    // page rather than restarting.
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }
            })
    }

    private fun postTop(messageListItem: MessageNoticeApi.Data, position: Int) {
        EasyHttp.post(this)
            .api(
                MessageTopApi().apply { messageId = messageListItem.messageId() }
            ).request(object : HttpCallbackProxy<HttpData<Any?>>(this) {

                override fun onHttpSuccess(result: HttpData<Any?>) {
                   // A successful pin reloads from page 1 instead of moving the item locally, so
                   // the order comes from the server. The position argument is not used.
                   if(result.isSuccess()){
                       refresh()
                   }
                }
            })

    }

    private fun postUnTop(messageListItem: MessageNoticeApi.Data, position: Int) {
        EasyHttp.post(this)
            .api(
                MessageUnTopApi().apply { messageId = messageListItem.messageId() }
            ).request(object : HttpCallbackProxy<HttpData<Any?>>(this) {
                // Unpinning follows the same path as pinning: a successful response triggers a
                // full reload from page 1.
                override fun onHttpSuccess(result: HttpData<Any?>) {
                    if(result.isSuccess()){
                        refresh()
                    }
                }

            })

    }

    private fun removeItem(messageListItem: MessageNoticeApi.Data?, position: Int) {
        EasyHttp.post(this)
            .api(MessageDeleteApi().apply { messageId = messageListItem?.messageId().toString() })
            .request(object : HttpCallbackProxy<HttpData<Any?>>(this) {

                override fun onHttpSuccess(result: HttpData<Any?>) {
                    if (result.isSuccess()) {
                        // Deletion removes the row locally by its position instead of refetching.
                        // After 200 ms the remaining data is checked, and the empty state is shown
                        // if nothing is left.
                        adapter?.removeItem(position)
                        postDelayed({
                            val data: MutableList<MessageNoticeApi.Data?>? = adapter?.getData()
                            if (data.isNullOrEmpty()) {
                                showEmpty()
                            }
                        }, 200)
                    }
                }
            })
    }


    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // For example, with total 25 and pageSize 10, ceil(2.5) = 3. At pageNum 2 this is not the
        // last page, so pageNum becomes 3 and page 3 is fetched. At pageNum 3 it is the last page,
        // so loading stops and no-more-data is set.
        val isLastPage = Math.ceil((total * 1f / pageSize).toDouble()) <= pageNum
        // The adapter learns whether this is the last page before the next page is requested.
        adapter?.setLastPage(isLastPage)
        if (!isLastPage) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)//底部提示，已经到最底了
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }


    private fun refresh() {
        // Clearing the no-more-data state is needed so that load-more works again after the list
        // is reloaded from page 1.
        refreshLayout?.setNoMoreData(false)//重置没有数据状态
        pageNum = 1
        getList()
    }

    override fun onResume() {
        super.onResume()
        // This picks up changes flagged by the observer while the fragment was not resumed or was
        // throttled, and reloads once before clearing the flag.
        if (isChange) {
            //解决如果聊天界面修改了数据，回退时重新拉取接口
            refresh()
            isChange = false
        }
    }

}
