/*
 * Shows a paged list of an author's AI entries or plot entries, chosen by the "from" argument, in
 * a pull-to-refresh layout. pageNum, pageSize and total are the shared paging state. getList sends
 * one page request. Its callbacks update total and either replace or append the adapter data, then
 * close both refresh and load-more indicators. onRefresh restarts from page 1 with a cleared
 * adapter, and onLoadMore advances pageNum only while the last known total says more pages exist.
 * Tapping an item opens its role details, or the login flow when no token is stored.
 */
package com.melnenix.liveai.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import action.StatusAction
import base.BaseRecyclerAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppApplication
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AuthorGetAiListApi
import com.melnenix.liveai.http.api.AuthorGetPlotListApi
import com.melnenix.liveai.http.api.SquareListApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.adapter.SquareAdapter
import com.melnenix.liveai.util.LoginUtils
import com.melnenix.liveai.widget.StatusLayout
import decoration.SpaceItemDecoration
import kotlin.math.ceil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class AuthorPersonalDataListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.ItemClickListener, StatusAction {

    companion object {

        private const val INTENT_KEY_IN_ID: String = "id"
        private const val INTENT_KEY_IN_FROM: String = "from"

        fun newInstance(id: String? = null, from: String? = null): AuthorPersonalDataListFragment {
            val fragment: AuthorPersonalDataListFragment = AuthorPersonalDataListFragment()
            val bundle: Bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_ID, id)
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    private var adapter: SquareAdapter? = null

    /**
     * total starts at 1, so a load-more before any response computes ceil(1/10) = 1 <= pageNum 1
     * and reports no more data.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1

    /**
     * Resetting to page 1 before the request makes the success callback replace the data instead
     * of appending to it.
     */
    private fun refresh() {
        pageNum = 1
        adapter?.clearData()
        getList()
    }

    /**
     * The page number is copied into the request when it is built. The callbacks, however, read
     * the pageNum field when the response arrives.
     */
    fun getList() {
        val request = EasyHttp.post(this)
        // "0" requests the author's AI list, anything else the author's plot list
        val api = if (getString(INTENT_KEY_IN_FROM) == "0") {
            AuthorGetAiListApi().apply {
                this.id = getString(INTENT_KEY_IN_ID)
                pageNum = this@AuthorPersonalDataListFragment.pageNum
                pageSize =
                    this@AuthorPersonalDataListFragment.pageSize
            }
        } else {
            AuthorGetPlotListApi().apply {
                this.id = getString(INTENT_KEY_IN_ID)
                pageNum = this@AuthorPersonalDataListFragment.pageNum
                pageSize =
                    this@AuthorPersonalDataListFragment.pageSize
            }
        }
        request.api(api).request(object :
            HttpCallbackProxy<HttpData<SquareListApi.Bean>>(this) {

            override fun onHttpStart(api: IRequestApi) {
                // Only a first-page request shows the full-screen loading state, and it appears
                // 400 ms later so that a fast response does not cause a flash.
                if (pageNum == 1) {
                    postDelayed({ showLoading(true) }, 400)
                }
            }

            override fun onHttpSuccess(result: HttpData<SquareListApi.Bean>) {
                val bean = result.getData()
                bean?.let {
                    // total is overwritten by every successful response, and onLoadMore uses it
                    // for its next page check.
                    total = it.total
                    if (!it.list?.isEmpty()!!) {
                        if (pageNum == 1) {
                            adapter?.setData(it.list.toMutableList())
                        } else {
                            adapter?.addData(it.list.toMutableList())
                        }
                        showComplete()
                    } else {
                        // An empty later page leaves the already loaded items and the status view
                        // unchanged. Only an empty first page shows the empty state.
                        if (pageNum == 1) {
                            showEmpty()
                        }
                    }
                }
            }

            override fun onHttpFail(throwable: Throwable) {
                // Retry calls getList again with the current pageNum. After a failed load-more,
                // that is the already advanced page number.
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        showLoading()
                        getList()
                    }
                })
            }

            // Both indicators are finished whichever gesture started the request, whether it
            // succeeded or failed.
            override fun onHttpEnd(api: IRequestApi) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.square_list_fragment
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initData() {
        getList()
    }

    override fun initView() {
        adapter = SquareAdapter(
            getAttachActivity()!!,
            resources.getDimension(R.dimen.dp_8)
        ).apply {
            setOnItemClickListener(this@AuthorPersonalDataListFragment)
        }
        recyclerView?.apply {
            this.adapter = this@AuthorPersonalDataListFragment.adapter
            itemAnimator = null
            addItemDecoration(SpaceItemDecoration(resources.getDimension(R.dimen.dp_6).toInt()))
        }
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // A missing token opens the one-key login with the application context and does not open
        // the details screen.
        if (SaveDataHelper.getToken().isEmpty()) {
            LoginUtils.openOneKeyLogin(
                AppApplication.appContext
            )
            return
        }
        context?.let {
            RoleDetailsActivity.start(
                it,
                (adapter?.getItem(position) as AiInfoApi.Bean?)?.getIdValue()
            )
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With total 25 and pageSize 10, ceil(2.5) = 3. At pageNum 2 the next page, 3, is
        // requested. At pageNum 3 load-more is finished and marked as having no more data.
        val isNoMoreData = ceil((total.toFloat() / pageSize).toDouble()) <= pageNum
        adapter?.setLastPage(isNoMoreData)
        if (!isNoMoreData) {
            pageNum++
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }
}
