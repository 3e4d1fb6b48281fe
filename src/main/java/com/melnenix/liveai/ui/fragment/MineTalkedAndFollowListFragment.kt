/*
 * Shows a paged list of chat conversations or, when created with from "1", a list of followed
 * items, using a SmartRefreshLayout around a RecyclerView. getList picks the request by mode and
 * loads page pageNum of size pageSize. It replaces the adapter data on page 1 and appends on later
 * pages. onLoadMore advances pageNum until the server total is covered, and refresh resets to page
 * 1. A long press opens a menu whose edit action pins or unpins a row and whose delete action,
 * after confirmation, calls removeItem. A companion flag set elsewhere makes onResume reload the
 * follow list once.
 */
package com.melnenix.liveai.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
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
import com.melnenix.liveai.http.api.AiUnFollowAiApi
import com.melnenix.liveai.http.api.MessageChatListApi
import com.melnenix.liveai.http.api.MessageDeleteApi
import com.melnenix.liveai.http.api.MessageFollowListApi
import com.melnenix.liveai.http.api.MessageTopApi
import com.melnenix.liveai.http.api.MessageUnTopApi
import com.melnenix.liveai.http.api.PlotUnFollowApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.RoleDetailsActivity
import com.melnenix.liveai.ui.adapter.MessageChatListAdapter
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.widget.StatusLayout
import action.StatusAction
import event.ChangeNotifier
import base.BaseRecyclerAdapter
import base.BaseDialog as DialogView

class MineTalkedAndFollowListFragment : AppFragment<AppActivity>(),
    OnRefreshLoadMoreListener, BaseRecyclerAdapter.ItemClickListener,
    BaseRecyclerAdapter.OnItemLongClickListener, StatusAction {

    companion object{
        /**
         * Argument key read back by `from`; the value "1" selects follow-list mode everywhere in
         * this class.
         */
        private const val INTENT_KEY_IN_FROM = "from"

        /**
         * Kept in the companion, so one flag is shared by every instance in the process; it is
         * written through setChange and consumed in onResume.
         */
        private  var isChange = false

        fun    getChange(): Boolean {
           return isChange
        }
        fun    setChange(change: Boolean) {
            isChange = change
        }

        /**
         * A null `from` is stored as is and later reads back as chat-list mode.
         */
        fun  newInstance(from :String?= null): MineTalkedAndFollowListFragment {
            val f = MineTalkedAndFollowListFragment()
            val args = Bundle()
            args.putString(INTENT_KEY_IN_FROM, from)
            f.arguments = args
            return f
        }

    }

    /**
     * Read from the arguments on every access rather than cached; null or any value other than "1"
     * means chat-list mode.
     */
    private val from: String?
        get() = getString(
            INTENT_KEY_IN_FROM
        )

    /**
     * These views resolve lazily on first use, so they must not be touched before the fragment's
     * view exists.
     */
    private val flParent: FrameLayout? by lazy { findViewById(R.id.fl_parent) }
    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rl_refresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rv_list) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_hint) }

    private var adapter: MessageChatListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.mine_talke_and_follow_list_fragment
    }

    /**
     * pageNum is 1-based. total starts at 1, so onLoadMore before any response sees ceil(1/10)=1
     * <= 1 and treats the list as complete.
     */
    private var pageNum = 1
    private var pageSize = 10
    private var total = 1
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun initView() {
        // The `!!` throws if no activity is attached when initView runs.
        adapter = MessageChatListAdapter(this.getAttachActivity()!!)

        adapter!!.setOnItemClickListener(this)
        adapter!!.setOnItemLongClickListener(this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)

    }
    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // The item is cast to MessageChatListApi.Data in both modes, and its roleId, possibly
        // null, is passed on as is.
        val item: MessageChatListApi.Data? = adapter?.getItem(position) as MessageChatListApi.Data?
        val id: String? = item?.roleId
        context?.let { RoleDetailsActivity.start(it,id) }

    }

    override fun onItemLongClick(recyclerView: RecyclerView?, itemView: View?, position: Int): Boolean {
        // With no data, the press is consumed and no menu opens.
        if (adapter?.getData().isNullOrEmpty()) {
            return true
        }
        val item: MessageChatListApi.Data? = adapter?.getItem(position) as MessageChatListApi.Data?
        val topState: Int? = item?.top
        context?.let {
            // The edit label follows the row's top value (1 means pinned). Edit is hidden in
            // follow mode. The position captured here is reused later, even after other rows
            // change.
            MenuDialog.Builder(it)
                .setEditText(if (topState == 1) "取消置顶" else "置顶")
                .setEditVisible(from != "1")
                .setDeleteStyle()
                .setListener(ItemMenuListener(topState, this, item, position, it))
                .show()
        }
        return true
    }


    override fun initData() {

        getList()
    }

    /**
     * Bridges the menu callbacks back to the fragment for one pressed row.
     */
    class ItemMenuListener(
        val topState: Int?,
        val fragment: MineTalkedAndFollowListFragment,
        val item: MessageChatListApi.Data?, val position: Int,val mContext: Context) : MenuDialog.MenuListener {
        override fun onEdit(dialog: DialogView?) {
            // postUnTop dereferences item with `!!`, so a null item throws on that path, while the
            // pin path simply skips a null item.
            if (topState == 1) {
                // 取消置顶
                fragment.postUnTop(item, position)
            } else {
                // 置顶
                item?.let { fragment.postTop(it, position) }
            }
        }

        override fun onDelete(dialog: DialogView?) {
            // Only a confirm reaches removeItem; this listener does nothing on cancel.
            MessageDialog.MessageDialogBuilder(mContext)
                .setConfirmText("确认删除")
                .setMessage("")
                .setTitle("是否确认删除？")
                .applyDefaults()
                .setCancelViewTextColor()
                .setCancelViewBackgroundColor(R.color.common_confirm_bg_color)
                .setConfirmViewBackgroundColor()
                .setListener(ConfirmDeleteListener(fragment, item, position))
                .show()
        }

        class ConfirmDeleteListener(val fragment: MineTalkedAndFollowListFragment, val item: MessageChatListApi.Data?, val position: Int) : MessageDialog.MessageDialogListener{
            override fun onConfirm(dialog: DialogView?) {
                fragment.removeItem(item, position)
            }
        }
    }

    fun getList() {
        var api : IRequestApi
        // Both modes receive the same paging values, and the response is parsed as
        // MessageChatListApi.Bean in either mode.
        if(from == "1" ){
            api = MessageFollowListApi()
            api.pageNum = pageNum
            api.pageSize = pageSize
        }else {
            api = MessageChatListApi()
            api.pageNum = pageNum
            api.pageSize = pageSize
        }
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallbackProxy<HttpData<MessageChatListApi.Bean>>(
                this
            ) {
                // Ends both the refresh and the load-more animations, whichever started this
                // request, after success or failure.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }

                override fun onHttpStart(api: IRequestApi) {
                    // The loading view is shown only for page 1, so a load-more keeps the rows
                    // visible and relies on the footer spinner.
                    if (pageNum == 1) {
                        postDelayed({ showLoading(true) }, 400)
                    }
                }



                override fun onHttpFail(throwable: Throwable) {
                    // Replaces the list with an error view whose retry reloads the current
                    // pageNum.
                    showError(RetryListener(this@MineTalkedAndFollowListFragment))
                }

                override fun onHttpSuccess(data: HttpData<MessageChatListApi.Bean>) {
                    data.data?.run {
                        // total is updated before the empty check; a null total becomes 0, making
                        // the next onLoadMore treat the list as finished.
                        this@MineTalkedAndFollowListFragment.total = this.total ?: 0
                        val bean: MessageChatListApi.Bean = this
                        // An empty later page leaves the existing rows and status untouched, but
                        // pageNum has already been advanced.
                        if (bean.list.isNullOrEmpty()) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                            return
                        }
                        if (pageNum == 1) {
                            adapter?.setData(bean.list?.toMutableList())
                        } else {
                            adapter?.addData(bean.list?.toMutableList())
                        }
                        showComplete()
                    }
                }
            })
    }

    /**
     * On success the whole list reloads from page 1, so the pinned row takes its server-given
     * place; position is not used.
     */
    fun postTop(item: MessageChatListApi.Data, position: Int ){
        EasyHttp.post(this)
            .api(MessageTopApi().apply { this.id = item.id })
            .request(
                object :
                    HttpCallbackProxy<HttpData<Any?>>(this) {

                    override fun onHttpSuccess(data: HttpData<Any?>) {
                        if (data.isSuccess) {
                            refresh()
                        }
                    }
                })
    }
    /**
     * Mirrors postTop for unpinning, also reloading from page 1 on success.
     */
    fun postUnTop(item: MessageChatListApi.Data?, position: Int ){
        EasyHttp.post(this)
            .api(MessageUnTopApi().apply { this.id = item!!.id })
            .request(
                object :
                    HttpCallbackProxy<HttpData<Any?>>(this) {

                    override fun onHttpSuccess(data: HttpData<Any?>) {
                        if (data.isSuccess) {
                            refresh()
                        }
                    }
                })
    }

    private fun refresh() {
        // Clears the no-more-data state so load-more works again after a reset to page 1.
        refreshLayout?.setNoMoreData(false)
        pageNum= 1
        getList()
    }
    fun removeItem(item: MessageChatListApi.Data?, position: Int ){
        var api : IRequestApi
        // In follow mode, type 1 selects PlotUnFollowApi and any other type selects
        // AiUnFollowAiApi. Chat mode always uses MessageDeleteApi.
        if(from == "1" ){
            if( item != null && item!!.type != null && item!!.type == 1 ){
                api = PlotUnFollowApi().apply { this.id = item.id.toString() }
            }else {
                api = AiUnFollowAiApi().apply { this.id = item?.id.toString() }
            }
        }else {
            api = MessageDeleteApi().apply { this.id = item?.id.toString() }
        }
        EasyHttp.post(this)
            .api(api)
            .request(
                object :
                    HttpCallbackProxy<HttpData<Any?>>(this) {

                    override fun onHttpSuccess(data: HttpData<Any?>) {
                        if (data.isSuccess) {
                            // Drops the row locally instead of reloading, then checks 200 ms later
                            // whether the list has become empty.
                            adapter?.removeItem(position)
                            // 延迟执行
                            postDelayed({
                                run {
                                    if (adapter?.getData().isNullOrEmpty()) {
                                        showEmpty()
                                    }
                                }
                            },200)
                            // Only follow mode sends ChangeNotifier.send(false) after a removal.
                            if(from == "1"){
                                ChangeNotifier.send(false)
                            }
                        }
                    }
                })
    }


    // 分页回调
     override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Example: with total=23 and pageSize=10, ceil(2.3)=3. At pageNum 2, loading continues to
        // page 3; at pageNum 3, the list is at its end.
        var loadedMax = Math.ceil(total.toDouble()/pageSize) <= pageNum
        adapter?.setLastPage(loadedMax)
        if (!loadedMax) {
            pageNum++
            getList()
        } else {
            // No request is sent here, so the footer has to be closed directly and marked as
            // having no more data.
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }


    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    /**
     * Retries with the current pageNum rather than resetting it, so a failed load-more retries the
     * same page.
     */
    private class RetryListener(
         private val fragment: MineTalkedAndFollowListFragment
    ) :
        StatusLayout.OnRetryListener {
        override fun onRetry(layout: StatusLayout) {
           fragment.showLoading()
            fragment.getList()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared in both modes, so a chat-mode instance that resumes first consumes
        // it without reloading.
        if (getChange()) {
            if( from == "1" ){

                refresh()
            }
            //如果变量发生改变了
            setChange(false); //将变量设置为false
        }
    }


}
