/*
 * Shows a searchable, category-filtered, paged list of characters and opens a character's details
 * when one is tapped. initView wires up the list adapter, the tab row and the search box, and
 * initData then starts loading the categories and the first page. The fields keyword, category and
 * pageNum together make up the current query. Searching, picking a tab and pull-to-refresh change
 * them and call refresh, which goes back to page 1; load-more moves pageNum forward until total
 * says the last page is reached. The callbacks in getList replace the list on page 1 and append on
 * later pages, switching the status layout between loading, empty, error and content.
 */
package com.melnenix.liveai.ui.fragment

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.melnenix.liveai.app.TitleBarFragment
import com.melnenix.liveai.common.adapter.TabAdapter
import com.melnenix.liveai.http.api.SquareListApi
import com.melnenix.liveai.http.api.SystemDictApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.HomeActivity
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.adapter.SquareAdapter
import com.melnenix.liveai.widget.StatusLayout
import decoration.SpaceItemDecoration
import kotlin.math.ceil

/**
 * Home tab 1, the character square: a search box, the role categories ("全部" first) and a paged
 * grid of character cards from the square list. A card opens the character's profile.
 */
class SquareFragment : TitleBarFragment<HomeActivity>(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.OnItemClickListener, TabAdapter.OnTabListener,
    TextView.OnEditorActionListener, StatusAction {

    /**
     * Views are looked up lazily and can be null, so every use goes through a safe call.
     */
    private val searchView: EditText? by lazy { findViewById(R.id.edtSearch) }
    private val tabView: RecyclerView? by lazy { findViewById(R.id.rvTab) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    /**
     * Created in initView. Before that it is null, and calls on it do nothing.
     */
    private var adapter: SquareAdapter? = null
    private var tabAdapter: TabAdapter? = null

    /** The category names behind the tabs after "全部" (which asks for every category). */
    private val categories = mutableListOf<String>()
    /**
     * Query values sent with every list request. Only search and tab selection change them, and
     * each change is followed by refresh.
     */
    private var category = ""
    private var keyword = ""
    /**
     * 1-based. refresh resets it to 1, and onLoadMore raises it by one per extra page.
     */
    private var pageNum = 1
    private val pageSize = 10
    /**
     * The item count from the last successful response. It starts at 1, so a load-more before any
     * response gets ceil(1 / 10) = 1 <= 1 and treats page 1 as the last.
     */
    private var total = 1

    override fun getLayoutId(): Int = R.layout.square_fragment

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        // The !! throws if the fragment is not attached, so initView must run while an activity is
        // attached.
        adapter = SquareAdapter(getAttachActivity()!!, resources.getDimension(R.dimen.dp_8))
        adapter?.setOnItemClickListener(this)
        recyclerView?.apply {
            this.adapter = this@SquareFragment.adapter
            itemAnimator = null
            addItemDecoration(SpaceItemDecoration(resources.getDimension(R.dimen.dp_6).toInt()))
        }
        refreshLayout?.setOnRefreshLoadMoreListener(this)

        // Tab 0 is always "全部". Category tabs are appended after it, so tab i maps to categories[i
        // - 1].
        tabAdapter = TabAdapter(getAttachActivity()!!, 3, false)
        tabAdapter?.addItem("全部")
        tabAdapter?.setOnTabListener(this)
        tabView?.adapter = tabAdapter

        searchView?.setOnEditorActionListener(this)
        setOnClickListener(R.id.sflBtnSearch)
    }

    override fun initData() {
        context?.let { setStatusLayoutBackground(ContextCompat.getColor(it, R.color.cr_f4)) }
        // Both requests start together. The first page does not wait for the categories and is
        // sent with an empty category.
        getCategories()
        getList()
    }

    /** Adds a tab for each role category of the system dictionary. */
    private fun getCategories() {
        EasyHttp.post(this)
            .api(SystemDictApi().apply { parentCodes = "角色分类" })
            .request(object : HttpCallbackProxy<HttpData<SystemDictApi.Beans>>(this) {
                // Left empty, so this request never shows the loading state.
                override fun onHttpStart(api: IRequestApi) {}

                override fun onHttpEnd(api: IRequestApi) {}

                override fun onHttpSuccess(result: HttpData<SystemDictApi.Beans>) {
                    // Takes the dictionary entry named like parentCodes and adds each non-null
                    // item name to categories and to the tabs in the same order, which keeps the
                    // tab-to-index mapping.
                    val items = result.getData()?.firstOrNull { it.name == "角色分类" }?.items
                    items?.mapNotNull { it.name }?.forEach {
                        categories.add(it)
                        tabAdapter?.addItem(it)
                    }
                }

                // Without categories the square still lists every character.
                override fun onHttpFail(throwable: Throwable) {}
            })
    }

    fun getList() {
        EasyHttp.post(this)
            .api(SquareListApi().apply {
                // Qualified so that the fragment's fields are read, not any same-named member of
                // the api object inside apply.
                setPageNum(this@SquareFragment.pageNum)
                setPageSize(this@SquareFragment.pageSize)
                setKeyword(keyword)
                setCategory(category)
                setSource("square")
            })
            .request(object : HttpCallbackProxy<HttpData<SquareListApi.Bean>>(this) {
                override fun onHttpStart(api: IRequestApi) {
                    // Only page 1 shows the full loading state, after a 400 ms delay. Later pages
                    // rely on the refresh layout's footer.
                    if (pageNum == 1) {
                        postDelayed({ showLoading(true) }, 400)
                    }
                }

                override fun onHttpSuccess(result: HttpData<SquareListApi.Bean>) {
                    // Null data leaves the list and total as they were; onHttpEnd still ends the
                    // refresh gestures.
                    val bean = result.getData() ?: return
                    total = bean.getTotal()
                    if (pageNum == 1) {
                        adapter?.setData(bean.getList())
                        // Page 1 replaces the whole list, and an empty page shows the empty state
                        // instead of the content.
                        if (bean.getList().isEmpty()) showEmpty() else showComplete()
                    } else {
                        adapter?.addData(bean.getList())
                        showComplete()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // pageNum is not rolled back here, so the retry asks again for the same page
                    // that failed.
                    showError(object : StatusLayout.OnRetryListener {
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }
                    })
                }

                override fun onHttpEnd(api: IRequestApi) {
                    // Both calls are made because either a pull-to-refresh or a load-more may have
                    // started this request.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    /** Starts the list again from page 1 with the current keyword and category. */
    private fun refresh() {
        // Clears the no-more-data flag that onLoadMore sets at the last page, so paging works
        // again for the new query.
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    /** Searches for the text in the search box (empty: every character). */
    private fun search() {
        // Trimmed; an empty box gives an empty keyword.
        keyword = searchView?.text?.toString()?.trim().orEmpty()
        searchView?.let { hideKeyboard(it) }
        refresh()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.sflBtnSearch) {
            search()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search()
            return true
        }
        return false
    }

    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        // For example, position 2 gives categories[1]. A position past the list gives an empty
        // category, the same as tab 0.
        category = if (position == 0) "" else categories.getOrElse(position - 1) { "" }
        refresh()
        return true
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // The id may be null if the position has no item; it is passed on as it is.
        context?.let { RoleDetailsActivity.start(it, adapter?.getItem(position)?.getIdValue()) }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: total 25 and pageSize 10 give ceil(2.5) = 3. At pageNum 2 page 3 is loaded; at
        // pageNum 3 nothing more is loaded.
        val isLastPage = ceil(total.toFloat() / pageSize) <= pageNum
        adapter?.setLastPage(isLastPage)
        if (!isLastPage) {
            pageNum++
            getList()
        } else {
            // No request is made here, so the load-more gesture has to be finished directly.
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }
}
