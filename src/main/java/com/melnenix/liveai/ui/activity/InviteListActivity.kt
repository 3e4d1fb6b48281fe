/*
 * Shows a paged list of invited users from UserInviteListApi in an InviteListAdapter, with
 * pull-to-refresh and load-more. getList reads the pageNum and pageSize fields when it builds each
 * request, so refresh and onLoadMore must set pageNum before calling it. Each successful response
 * stores the server's total, which onLoadMore later compares with pageNum to decide whether
 * another page exists. A failed request switches the status layout to an error view whose
 * RetryListener requests the current page again.
 */
package com.melnenix.liveai.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.UserInviteListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.InviteListAdapter
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.widget.StatusLayout
import action.StatusAction
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 *    desc   : 邀请 用户列表
 */
class InviteListActivity : AppActivity(), OnRefreshLoadMoreListener, StatusAction {
    private val refreshLayout by lazy { findViewById<SmartRefreshLayout>(R.id.rlRefresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.rvList) }
    private val hintLayout by lazy { findViewById<StatusLayout>(R.id.hlHint) }
    private var adapter: InviteListAdapter? = null
    /**
     * Total item count from the last successful response, with a null total stored as 0; it starts
     * at 1 only until the first response arrives.
     */
    private var total = 1
    private var pageNum: Int = 1
    private var pageSize = 50

    /**
     * The request body carries this activity's current pageNum and pageSize. The page number
     * decides whether the callbacks show loading or empty states and whether results replace or
     * extend the adapter.
     */
    private fun getList() {
        EasyHttp.post(this)
                .api((UserInviteListApi().apply {
                    this.pageNum = this@InviteListActivity.pageNum
                    this.pageSize = this@InviteListActivity.pageSize
                }))
                .request(object : HttpCallbackProxy<HttpData<UserInviteListApi.Bean>>(this) {
                    override fun onHttpStart(api: IRequestApi) {
                        if (pageNum == 1) {
                            // The loading view appears only for the first page and only after a
                            // 400 ms delay; later pages rely on the load-more footer.
                            postDelayed({ showLoading(true) }, 400)
                        }
                    }

                    override fun onHttpFail(throwable: Throwable) {
                        showError(RetryListener(this@InviteListActivity))
                    }

                    // Runs after success or failure and stops both the refresh and load-more
                    // indicators, whichever one started the request.
                    override fun onHttpEnd(api: IRequestApi) {
                        refreshLayout?.finishRefresh()
                        refreshLayout?.finishLoadMore()
                    }

                    override fun onHttpSuccess(result: HttpData<UserInviteListApi.Bean>) {
                        result.data?.let { bean ->
                            total = bean.total ?: 0
                            // An empty list on page 1 shows the empty state, while an empty later
                            // page returns without changing the adapter.
                            if (bean.list?.isEmpty() == true) {
                                if (pageNum == 1) {
                                    showEmpty()
                                }
                                return
                            }
                            // Page 1 replaces the adapter contents, which covers a refresh; any
                            // later page is appended.
                            if (pageNum == 1) {
                                adapter?.setData(bean.list as MutableList<UserInviteListApi.Data?>)
                            } else {
                                adapter?.addData(bean.list as MutableList<UserInviteListApi.Data?>)
                            }
                            showComplete()

                        }
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.invite_list_activity
    }

    override fun initData() {
        getList()
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        setOnClickListener(R.id.ivBtnRule)
        adapter = InviteListAdapter(this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)


    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnRule -> {
                MessageDialog.MessageDialogBuilder(this)
                        .setTitle("关于会员用户")
                        .applyDefaults()
                        .setMessage("会员用户指的是在奶糖有购买奶糖会员记录的用户。")
                        .setMessageWithSign("我知道了", true)
                        .show()
            }
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // isLast is true once the page count reaches pageNum. For example, total 120 with pageSize
        // 50 gives ceil(2.4) = 3, so page 2 still loads page 3, and page 3 marks no more data.
        var isLast = Math.ceil((total.toFloat() / pageSize).toDouble()) <= pageNum
        adapter?.setLastPage(isLast)
        if (!isLast) {
            pageNum += 1
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    /**
     * pageNum is reset before getList runs so that the success callback takes the replace branch
     * and the first-page loading and empty states apply.
     */
    private fun refresh() {
        pageNum = 1
        adapter?.clearData()
        getList()
    }

    class RetryListener (private val activity: InviteListActivity): StatusLayout.OnRetryListener {
        /**
         * Shows loading and repeats getList with whatever pageNum the activity currently holds.
         */
        override fun onRetry(layout: StatusLayout) {
            activity.showLoading()
            activity.getList()
        }

    }
}
