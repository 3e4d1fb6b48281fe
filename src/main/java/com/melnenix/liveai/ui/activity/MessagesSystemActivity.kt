/*
 * Lists system messages with pull-to-refresh and paging, and marks them read on opening. getList
 * fetches one page. Page 1 replaces the adapter data and sets the empty or content state; later
 * pages are appended. The shared paging fields pageNum and total decide when load-more stops.
 * readMessage runs beside the first load and, on success, sends an event to refresh the
 * unread-count display.
 */
package com.melnenix.liveai.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import action.StatusAction
import base.BaseRecyclerAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.MessageReadApi
import com.melnenix.liveai.http.api.MessageSystemListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.SystemMessageAdapter
import com.melnenix.liveai.widget.StatusLayout
import re.XEventBusUtil
import kotlin.math.ceil

/**
 * The system notices (the "1" row of the message list): opening marks them read; a paged list,
 * a notice about a character opens its profile.
 */
class MessagesSystemActivity : AppActivity(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener, StatusAction {

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    private var adapter: SystemMessageAdapter? = null
    /**
     * Paging state shared by getList, onRefresh and onLoadMore. total starts at 1 and is replaced
     * by the server's count after each successful page.
     */
    private var pageNum = 1
    private val pageSize = 10
    private var total = 1

    override fun getLayoutId(): Int = R.layout.message_system_activity

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        adapter = SystemMessageAdapter(this)
        adapter?.setOnItemClickListener(this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
        readMessage()
    }

    /**
     * messageFrom "1" selects the system messages. The empty onHttpStart and onHttpEnd override
     * the proxy's start and end handling for this request.
     */
    private fun readMessage() {
        EasyHttp.post(this)
            .api(MessageReadApi().apply { messageFrom = "1" })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpEnd(api: IRequestApi) {}

                override fun onHttpSuccess(result: HttpData<Any>) {
                    XEventBusUtil.sendRefreshNoticeNumEvent()
                }
            })
    }

    private fun getList() {
        EasyHttp.post(this)
            .api(MessageSystemListApi().apply {
                pageNum = this@MessagesSystemActivity.pageNum
                pageSize = this@MessagesSystemActivity.pageSize
            })
            .request(object : HttpCallbackProxy<HttpData<MessageSystemListApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // Only the first page shows the loading state, and only after a 400 ms delay.
                    if (pageNum == 1) postDelayed({ showLoading(true) }, 400)
                }

                override fun onHttpSuccess(result: HttpData<MessageSystemListApi.Bean>) {
                    // A reply without data changes nothing; total keeps its previous value.
                    val bean = result.getData() ?: return
                    total = bean.total ?: 0
                    val list = bean.list.orEmpty()
                    if (pageNum == 1) {
                        adapter?.setData(list)
                        if (list.isEmpty()) showEmpty() else showComplete()
                    } else {
                        adapter?.addData(list)
                        showComplete()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // Retry shows loading and fetches the current pageNum again.
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }

                // Both indicators are stopped on every end, success or failure, because this
                // request may have come from either a refresh or a load-more.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Only messages carrying a non-empty ai_id open the character's details page; others
        // ignore the tap.
        val aiId = adapter?.getItem(position)?.ai_id
        if (!aiId.isNullOrEmpty()) {
            RoleDetailsActivity.start(this, aiId)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Clears the no-more-data mark set by onLoadMore, so paging works again after a refresh.
        refreshLayout.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With total 25 and pageSize 10 there are ceil(2.5) = 3 pages: at pageNum 2 it loads page
        // 3, and at pageNum 3 it stops. A total of 0 stops at once.
        if (ceil(total.toFloat() / pageSize) <= pageNum) {
            refreshLayout.finishLoadMore()
            refreshLayout.setNoMoreData(true)
        } else {
            pageNum++
            getList()
        }
    }
}
