/*
 * Shows the user's own list as a paged, pull-to-refresh RecyclerView and handles actions on each
 * row. getList posts AiMyList with pageNum and pageSize. Its callback records total, replaces the
 * adapter data on page 1 or appends it on later pages, and ends both refresh and load-more.
 * onRefresh resets to page 1, while onLoadMore compares total with the pages already fetched
 * before advancing pageNum. A row tap opens ChatActivity, and the more button opens MenuDialog,
 * whose delete path ends in removeAi, which posts AiRemoveApi and drops the row only on a
 * successful reply.
 */
package com.melnenix.liveai.ui.fragment

import android.os.Bundle
import android.view.View
import decoration.SpaceItemDecoration as SpaceDecoration
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.chat.ChatActivity
import com.melnenix.liveai.http.api.AiMyList
import com.melnenix.liveai.http.api.AiRemoveApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.MineListAdapter
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.widget.StatusLayout
import action.StatusAction
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import base.BaseRecyclerAdapter
import androidx.recyclerview.widget.RecyclerView

class MineListFragment : AppFragment<AppActivity>(), OnRefreshLoadMoreListener, BaseRecyclerAdapter.ItemClickListener ,BaseRecyclerAdapter.ChildClickListener,StatusAction {
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }
    companion object {
        private const val INTENT_KEY_IN_ID: String = "id"
        private const val INTENT_KEY_IN_FROM: String = "from"
        /**
         * Both values may be null and are stored in the arguments bundle under the keys above.
         */
        fun newInstance(id: String? = null, from: String? = null): MineListFragment {
            val fragment = MineListFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_KEY_IN_ID, id)
            bundle.putString(INTENT_KEY_IN_FROM, from)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Internal so MoreActionListener can read rows by position; it stays null until initView runs,
     * so every use goes through a safe call.
     */
    internal var adapter: MineListAdapter? = null
    /**
     * The 1-based page that getList requests next; refresh resets it to 1 and only onLoadMore
     * raises it.
     */
    private var pageNum:Int = 1
    private var pageSize:Int = 10
    /**
     * Server-reported item count, starting at 1 so a load-more before any response treats page 1
     * as the last, since ceil(1 / 10) = 1.
     */
    private var total:Int = 1
    override fun getStatusLayout(): StatusLayout?
        = hintLayout
    override fun getLayoutId(): Int {
        return R.layout.mine_list_fragment
    }

    override fun initData() {
        getList()
    }

    override fun initView() {
        // attachActivity must be non-null here, or the !! throws.
        adapter = MineListAdapter(attachActivity!!)
        adapter!!.setItemClickListener(this)
        adapter!!.addChildClick(R.id.ivBtnMore,this)
        recyclerView?.also {
            it.adapter = adapter
            // With no item animator, setData, addData and removeItem change rows without
            // animation.
            it.itemAnimator = null
            val space: Int = resources.getDimensionPixelSize(R.dimen.dp_6)
            it.addItemDecoration(SpaceDecoration(space))
        }
        refreshLayout?.setOnRefreshLoadMoreListener(this)
    }

    internal fun getList() {
        EasyHttp.post(this)
            .api(AiMyList().apply {
                page = pageNum
                pageSize = this@MineListFragment.pageSize
            })
            .request(object : HttpCallbackProxy<HttpData<AiMyList.Bean>>(this@MineListFragment) {
                override fun onHttpStart(api: IRequestApi) {
                    //分页的情况不显示加载中
                    if (pageNum == 1) {
                        postDelayed({ showLoading(true) }, 400)
                    }
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Both finish calls run after every request, because the same getList serves
                    // pull-to-refresh and load-more.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
                override fun onHttpSuccess(result: HttpData<AiMyList.Bean>) {
                    // A null data body leaves total, the rows and the status view untouched.
                    result.data?.also {
                        total = it.countValue?:0
                        // The emptyList branch matches any empty list by equality: an empty or
                        // null first page calls showEmpty, while an empty later page changes
                        // nothing.
                        when(val dataList = it.dataListValue){
                            null,
                            emptyList<AiMyList.Data>()-> {
                                if(pageNum == 1){
                                    showEmpty()
                                }
                            }
                            else -> {
                                // Page 1 replaces the rows and later pages append, so with
                                // pageSize 10, pageNum 3 adds rows 21 to 30.
                                if (pageNum == 1) {
                                    adapter?.setData(dataList?.toMutableList())
                                } else {
                                    adapter?.addData(dataList?.toMutableList())
                                }
                                showComplete()
                            }
                        }
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // On failure the error state is shown with a RetryListener bound to this
                    // fragment.
                    showError(RetryListener(this@MineListFragment))
                }
            })
    }

    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        when(childView?.id){
            R.id.ivBtnMore -> {
                // position is captured now, and the edit and delete actions reuse it after the
                // menu closes.
                context?.also {
                    MenuDialog.Builder(it)
                        .setListener(MoreActionListener(it, this@MineListFragment, position))
                        .show()
                }
            }
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Every value passed to ChatActivity may be null if the row is missing, and isFollow is
        // passed as a string.
        val data: AiMyList.Data? = adapter?.getItem(position)
        context?.also {
            ChatActivity.startWithInfo(it, data?.idValue, data?.nicknameValue, data?.messageNumValue,
                data?.bgImage,data?. headImage,data?.isFollow?.toString(),
                data?.memoryPermBought,data?.memoryPermStatus)
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: total 25 with pageSize 10 gives ceil(2.5) = 3 pages, so pageNum 3 is the last
        // and pageNum 2 advances to 3; total 0 gives 0 pages, which is always last.
        val isLastPage: Boolean = kotlin.math.ceil(total.toFloat() / pageSize) <= pageNum
        adapter?.setLastPage(isLastPage)
        if (isLastPage) {
            // No request runs on this path, so the footer is stopped here instead of in onHttpEnd.
            this.refreshLayout?.finishLoadMore() //加载完成
            this.refreshLayout?.setNoMoreData(true) //没有更多数据
        } else {
            ++pageNum
            getList()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        this.refresh()
    }

    fun refresh(){
        // Clears the no-more-data flag that onLoadMore set, so paging works again after a refresh.
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }
    /**
     * Reached from DeleteConfirmListener once the user confirms in the message dialog.
     */
    internal fun removeAi(position: Int) {
        EasyHttp.post(this)
            .api(AiRemoveApi().apply {
                // The id is read from the row at position when the request is built, before that
                // row is removed.
                id = adapter?.getData()?.get(position)?.idValue.toString() })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this@MineListFragment) {
               override fun onHttpSuccess(result: HttpData<Any>) {
                    // Only a success flag in the body removes the row; otherwise the server
                    // message is shown and the list stays unchanged.
                    if (result.isSuccess) {
                        try {
                            adapter?.removeItem(position)
                            val fragment = parentFragment
                            // When this fragment is hosted inside MineFragment, that parent
                            // refreshes its count display after the removal.
                            if (fragment is com.melnenix.liveai.ui.fragment.MineFragment) {
                                fragment.setTvCreateNum()
                            }
                            toast("智能体已删除")
                            // Removing the last row switches to the empty state, the same state
                            // getList shows for an empty first page.
                            if(adapter?.getData()?.isEmpty() == true){
                                showEmpty()
                            }
                        } catch (e: Exception) {
                            toastWait("未知异常")
                        }
                    } else {
                        toastWait(result.message)
                    }
                }
            })


    }
}
