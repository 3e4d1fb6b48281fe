/*
 * Shows paged candy records for one tab and filters each fetched page by the tab's type on the
 * client. pageNum, pageSize and total are shared by getList and the refresh and load-more
 * handlers. Refresh resets to page 1 and replaces the list, while load-more advances a page and
 * appends. getList keeps fetching further pages while the filtered list is still empty and the
 * server reports more. Loading, empty and error states are shown through the status layout.
 */
package com.melnenix.liveai.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.http.api.UserCreditRecordsApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.CreditRecordAdapter
import com.melnenix.liveai.widget.StatusLayout
import action.StatusAction

/**
 * One tab of the candy records: "0" all, "1" income, "2" spending, "3" expired. The records API
 * pages every record, so a tab other than "0" keeps the records whose type equals the tab.
 */
class CandyDesListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener, StatusAction {

    companion object {
        private const val INTENT_KEY_IN_TYPE = "type"

        fun newInstance(type: String?): CandyDesListFragment {
            val fragment = CandyDesListFragment()
            fragment.arguments = Bundle().apply { putString(INTENT_KEY_IN_TYPE, type) }
            return fragment
        }
    }

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    private var adapter: CreditRecordAdapter? = null
    private var pageNum = 1
    private val pageSize = 20
    /**
     * The record count the server reports before filtering, used to decide whether more pages
     * exist.
     */
    private var total = 0

    override fun getLayoutId(): Int = R.layout.candy_des_list_fragment

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        adapter = CreditRecordAdapter(requireContext())
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    override fun initData() {
        getList()
    }

    private fun getList() {
        val type = getString(INTENT_KEY_IN_TYPE)
        EasyHttp.post(this)
            .api(UserCreditRecordsApi().apply {
                pageNum = this@CandyDesListFragment.pageNum
                pageSize = this@CandyDesListFragment.pageSize
            })
            .request(object : HttpCallbackProxy<HttpData<UserCreditRecordsApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // The full-screen loading state appears only for a first page; later pages
                    // rely on the load-more footer.
                    if (pageNum == 1) showLoading()
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Both are called at the end of every request, since this callback does not
                    // know whether a refresh or a load-more started it.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onHttpSuccess(result: HttpData<UserCreditRecordsApi.Bean>) {
                    total = result.data?.total ?: 0
                    val list = result.data?.list.orEmpty()
                        .filter { type == null || type == "0" || it.type.toString() == type }
                    if (pageNum == 1) adapter?.setData(list) else adapter?.addData(list)
                    // Skips pages that filter to nothing. With pageSize 20 and total 45, if pages
                    // 1 and 2 hold no matching record, page 3 is fetched because 2×20=40 is below
                    // 45. If page 3 also holds none, 3×20=60 is not below 45, so the empty state
                    // shows.
                    if (adapter?.getCount() == 0 && pageNum * pageSize < total) {
                        pageNum++
                        getList()
                        return
                    }
                    if (adapter?.getCount() == 0) showEmpty() else showComplete()
                }

                override fun onHttpFail(throwable: Throwable) {
                    // The retry repeats the request for the current pageNum.
                    showError { showLoading(); getList() }
                }
            })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        refreshLayout.setNoMoreData(false)
        getList()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With total 40 after page 2, 2×20=40 is not below 40, so no request is made and the
        // footer shows no more data.
        if (pageNum * pageSize >= total) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            pageNum++
            getList()
        }
    }
}
