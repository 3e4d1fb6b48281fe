/*
 * Shows a character's comments. initView wires the adapter with reduce as its action callback and
 * enables load-more only. initData copies the character id and authorship into the
 * CommentViewModel, collects its comments flow into the adapter and loads page 1. Pages from
 * CommentApi.getComments are flattened into rows, with a Folding row after each comment's inline
 * replies. Row actions arrive as Reducers and run under reduceMutex, the same lock that guards
 * page writes, so a reducer's read-modify-write never interleaves with a page being stored.
 */
package com.melnenix.liveai.comment.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import action.StatusAction
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppFragment
import com.melnenix.liveai.comment.data.CommentApi
import com.melnenix.liveai.comment.logic.impl.CommentEntityMapper
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import com.melnenix.liveai.http.api.CommentFirstApi
import com.melnenix.liveai.other.SaveDataHelper
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.widget.StatusLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import reducer.Reducer

/**
 * The comments tab of the character profile: pages of top-level comments, each with its first
 * replies and an expand/fold row, and the bar that posts a new comment.
 */
class CommentFragment : AppFragment<RoleDetailsActivity>(), StatusAction, OnLoadMoreListener {

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvComments) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    val viewModel: CommentViewModel by lazy { ViewModelProvider(this)[CommentViewModel::class.java] }
    private var adapter: CommentAdapter? = null
    private val reduceMutex = Mutex()

    override fun getLayoutId() = R.layout.comment_fragment

    override fun getStatusLayout(): StatusLayout? = hintLayout

    override fun initView() {
        adapter = CommentAdapter(viewModel, ::reduce)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        // Pull-to-refresh is off; only the load-more footer fetches further pages.
        refreshLayout?.setEnableRefresh(false)
        refreshLayout?.setOnLoadMoreListener(this)
        setOnClickListener(R.id.llInput)
    }

    override fun initData() {
        val bean = attachActivity?.getDataInfo()
        viewModel.selectedId = bean?.idValue
        // The view model keeps "the user is this character's author" in listEmpty.
        viewModel.listEmpty = !bean?.createUser.isNullOrEmpty() && bean?.createUser == SaveDataHelper.getUserId()
        viewModel.lifecycleOwner = this
        viewModel.commentAdapter = InputCommentDialog.Builder(requireContext()).apply { create() }
        lifecycleScope.launch {
            viewModel.comments.collect { list ->
                // A folding row stays only while its comment is in the list.
                val roots = list.filterIsInstance<CommentItem.Level1>().map { it.id }.toSet()
                adapter?.items = list.filter { it !is CommentItem.Folding || it.rootId in roots }
                // A comment posted on an empty list has to come out from under the empty hint.
                if (list.isNotEmpty()) showComplete()
            }
        }
        viewModel.totalCommentLive.observe(this) { attachActivity?.setTabCommentNum(it) }
        viewModel.showEmptyLive.observe(this) { if (it) showEmpty() else showComplete() }
        // The retry button reloads exactly the page that failed.
        viewModel.errorPageLive.observe(this) { page ->
            showError(object : StatusLayout.OnRetryListener {
                override fun onRetry(layout: StatusLayout) {
                    loadPage(page)
                }
            })
        }
        // The first load goes through the same path as later pages; page 1 replaces whatever list
        // is there.
        loadPage(1)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.llInput) viewModel.addNewComment(view)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // currentPage advances only after a page is stored, so a failed page is asked for again on
        // the next load-more.
        loadPage(viewModel.currentPage + 1)
    }

    /** Applies a reducer to the list; a null result keeps the list. */
    private fun reduce(reducer: Reducer, vm: CommentViewModel) {
        lifecycleScope.launch {
            // Each call launches its own coroutine, and the lock makes them run one after another,
            // each reading the list the previous one left.
            reduceMutex.withLock {
                reducer.reducer(vm.comments.value, vm)?.let { vm.setComments(it) }
            }
        }
    }

    /** Loads one page of top-level comments; page 1 replaces the list, later pages append. */
    private fun loadPage(page: Int) {
        lifecycleScope.launch {
            val entities = withContext(Dispatchers.IO) {
                // A failed result becomes an empty list here; the loading flag checked below then
                // decides whether anything is stored.
                CommentApi.getComments(page, viewModel.pageSize, viewModel).getOrNull().orEmpty()
            }
            val rows = mutableListOf<CommentItem>()
            val mapper = CommentEntityMapper()
            var root: CommentFirstApi.Data? = null
            var shown = 0
            entities.forEachIndexed { index, entity ->
                if (entity is CommentFirstApi.Data) {
                    root = entity
                    shown = 0
                } else {
                    shown++
                }
                rows.add(mapper(entity))
                val count = root?.replyCount ?: 0
                // A Folding row closes a comment's group when the next entity is not a Child and
                // the comment has replies. For example, [A with replyCount 3, Child, Child, B with
                // replyCount 0, C with replyCount 1] gives A, Child, Child, Folding(A, 3, 2,
                // IDLE), B, C, Folding(C, 1, 0, IDLE). A Child before any top-level entry has no
                // root, so its count is 0 and no Folding row follows it.
                if (entities.getOrNull(index + 1) !is CommentFirstApi.Child && count > 0) {
                    rows.add(
                        CommentItem.Folding(
                            root?.id, count, shown,
                            state = if (shown >= count) CommentItem.Folding.State.LOADED_ALL else CommentItem.Folding.State.IDLE
                        )
                    )
                }
            }
            // CommentApi sets loading when the request failed; the page then stays to be retried.
            if (!viewModel.loading) reduceMutex.withLock {
                viewModel.currentPage = page
                viewModel.setComments(if (page == 1) rows else viewModel.comments.value + rows)
            }
            // Runs on failure too, so the footer spinner stops either way.
            refreshLayout?.finishLoadMore()
            // The footer's no-more-data flag is taken from viewModel.dialogVisible as it stands
            // after the request.
            refreshLayout?.setNoMoreData(viewModel.dialogVisible)
        }
    }
}
