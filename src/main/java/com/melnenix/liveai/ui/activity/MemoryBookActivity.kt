/*
 * Shows a paged list of memories for one id and lets the user add, edit and delete them through
 * dialogs, sending each change to the server. launch puts id, name and image into the intent,
 * initData reads them back and loads page 1, and getList either replaces the adapter data (page 1)
 * or appends to it (later pages). Add and edit reload from page 1 through refresh, while delete
 * removes the row locally and lowers the count. The activity result carries a slot string and a
 * total string, which LaunchResultListener turns into ResultCallback calls.
 */
package com.melnenix.liveai.ui.activity

import action.StatusAction
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity as ActivityHost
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
import com.melnenix.liveai.http.api.MemoryCreateApi
import com.melnenix.liveai.http.api.MemoryDeleteApi
import com.melnenix.liveai.http.api.MemoryListsApi
import com.melnenix.liveai.http.api.MemoryUpdateApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.MemoryBookAdapter
import com.melnenix.liveai.ui.dialog.InputMemoryBookDialogs
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import com.melnenix.liveai.util.BuyMessageDialogUtils
import com.melnenix.liveai.widget.StatusLayout
import com.melnenix.widget.layout.WrapRecyclerView
import app.ui.helper.AppConfig
import exception.ApiErrorException
import extensions.createSpaceView
import extensions.toIntOrDefault
import kotlin.math.ceil

/**
 * 记忆薄：查看、新增、编辑和删除记忆
 */
class MemoryBookActivity : AppActivity(), OnRefreshLoadMoreListener, StatusAction, BaseRecyclerAdapter.OnChildClickListener {

    /**
     * Views are looked up on first access, and the nullable types make each later call a no-op
     * through ?. if a view is absent.
     */
    private val refreshLayout: SmartRefreshLayout? by lazy {
        findViewById(R.id.rlRefresh)
    }
    private val hintLayout: StatusLayout? by lazy {
        findViewById(R.id.hlHint)
    }
    private val rvList: WrapRecyclerView? by lazy {
        findViewById(R.id.rvList)
    }
    /**
     * Read from the launch extras; id scopes the list and create requests, and all three are
     * handed to the input dialog.
     */
    private var id: String? = null
    private var name: String? = null
    private var image: String? = null
    private var adapter: MemoryBookAdapter? = null
    /**
     * pageNum is the 1-based page last requested, and total is the server's memory count. Before
     * the first response total is 1, so ceil(1 / 20) = 1 and onLoadMore treats page 1 as the last.
     */
    private var pageNum = 1
    private var pageSize = 20
    private var total: Int = 1
    /**
     * Set only by the purchase result in addMemory and echoed back as the total extra by add and
     * delete, so it stays null until a purchase reports one.
     */
    private var mMemoryTotal: String? = null


    /**
     * With no arguments the dialog opens empty in add mode; passing an existing content and id
     * opens it prefilled for editing that memory.
     */
    private fun toConfirm(originContent: String? = null, originId: String? = null) {
        val inputMemoryBookDialog = InputMemoryBookDialogs.InputMemoryBookDialog(this)
        inputMemoryBookDialog.addRole(id, name, image)
                .setText(originContent)
                .setListener(object : InputMemoryBookDialogs.InputMemoryBookListener {
                    override fun onConfirm(dialog: DialogView?, content: String) {
                        // Blank or whitespace-only input sends no request.
                        if (content.trim().isEmpty()) return
                        // 没有原内容时新增，否则修改原记忆
                        val isAdd = originContent.isNullOrEmpty()
                        if (isAdd) {
                            addMemory(dialog, content)
                        } else {
                            updateMemory(dialog, content, originId)
                        }
                    }
                }).show()
    }

    override fun getLayoutId(): Int {
        return R.layout.memory_book_activity
    }

    override fun initData() {
        // Read under the same keys that launch writes.
        id = getString(INTENT_KEY_IN_ID)
        name = getString(INTENT_KEY_IN_NAME)
        image = getString(INTENT_KEY_IN_IMAGE)
        setStatusLayoutBackground(ContextCompat.getColor(this, R.color.cr_111827))
        setStatusLayoutHintColor(R.color.white)
        getList()
    }

    override fun initView() {
        setOnClickListener(R.id.ivBtnQuestions, R.id.tvBtnConfirm)
        statusBarConfig.statusBarColor(R.color.cr_111827).init()
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        // Only taps on the more button inside a row reach onChildClick.
        adapter = MemoryBookAdapter(this).apply {
            setOnChildClickListener(R.id.ivBtnMore, this@MemoryBookActivity)
        }
        rvList?.adapter = adapter
        // Spacer views pad the top and bottom of the list without being adapter items.
        val headerView = createSpaceView(heightRes = R.dimen.dp_18)
        val footerView = createSpaceView(heightRes = R.dimen.dp_39)
        rvList?.addHeaderView(headerView)
        rvList?.addFooterView(footerView)
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }


    /**
     * The position is captured when the menu opens and reused when edit or delete is confirmed
     * later.
     */
    override fun onChildClick(recyclerView: RecyclerView?, view: View?, position: Int) {
        when (view?.id) {
            R.id.ivBtnMore -> {
                MenuDialog.Builder(this).setEditText("编辑")
                        .setDeleteStyle()
                        .applyTheme()
                        .setListener(object : MenuDialog.MenuListener {
                            override fun onEdit(dialog: DialogView?) {
                                // Passing the row's content and id makes toConfirm take the update
                                // path whenever that content is non-empty.
                                toConfirm(adapter?.getItem(position)?.content,
                                        adapter?.getItem(position)?.id)
                            }

                            override fun onDelete(dialog: DialogView?) {
                                MessageDialog.MessageDialogBuilder(this@MemoryBookActivity).setConfirmText("确认").setMessage("删除后，智能体不会再记录该片段。删除后不可撤回，是否确认删除？").setGravity(Gravity.CENTER)
                                        .setTitle("确认删除")
                                        .setListener(object : MessageDialog.MessageDialogListener {
                                            override fun onConfirm(dialog: DialogView?) {
                                                removeItem(position)
                                            }
                                        }).show()
                            }

                        }).show()
            }
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivBtnQuestions -> {
                MessageDialog.MessageDialogBuilder(this@MemoryBookActivity)
                        .setTitle("关于记忆薄")
                        .setMessage(AppConfig.getMemoryBookTips())
                        .setGravity(Gravity.START)
                        .setMessageWithSign("知道了", true).show()
            }
            R.id.tvBtnConfirm -> {
                toConfirm()
            }
        }

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // With total 45 the page count is ceil(45 / 20) = 3: at pageNum 2 page 3 is requested, at
        // pageNum 3 loading stops. With total 0, ceil gives 0, so there is no more data even on
        // page 1.
        val noMore = ceil(total.toFloat() / pageSize) <= pageNum
        adapter?.setLastPage(noMore)
        if (!noMore) {
            pageNum++
            getList()
        } else {
            // The loading indicator is closed here because no request, and so no onHttpEnd,
            // follows in this branch.
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()

    }

    private fun addMemory(dialog: DialogView?, memoryContent: String) {
        // Inside apply the bare id is the request's field, so the activity's id is reached through
        // the label.
        EasyHttp.post(this).api(MemoryCreateApi().apply {
            type = "1"
            id = this@MemoryBookActivity.id
            content = memoryContent
        }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
            override fun onHttpFail(throwable: Throwable) {
                super.onHttpFail(throwable)
                // Only ApiErrorException failures open the purchase dialog; any other failure gets
                // only the base handling.
                if (throwable is ApiErrorException) {
                    BuyMessageDialogUtils.showBuyMessageDialog(this@MemoryBookActivity, this@MemoryBookActivity, object : BuyMessageDialogUtils.BuyResultListener {
                        override fun onSuccess() {
                        }

                        // Reports the server's memory count unchanged, since nothing was added,
                        // together with the slot total returned by the purchase (the parameter
                        // shadows the memory count field).
                        override fun onResult(total: String?) {
                            mMemoryTotal = total
                            setResult(RESULT_OK, Intent().apply {
                                putExtra(INTENT_KEY_OUT_SLOT, this@MemoryBookActivity.total.toString())
                                putExtra(INTENT_KEY_OUT_TOTAL, total)
                            })
                        }
                    }, "10", id)
                }
            }

            override fun onHttpSuccess(result: HttpData<Any>) {
                if (result.isSuccess) {
                    // The server total is read before refresh() reloads page 1, and the new memory is
                    // counted as one more. With a total of 4 the reported slot is "5".
                    val totalBefore = total
                    refresh()
                    // The dialog is closed only after a successful create, so a failed request
                    // leaves the typed text in place.
                    dialog?.dismiss()
                    val intent = Intent().apply {
                        putExtra(INTENT_KEY_OUT_SLOT, (totalBefore + 1).toString())
                        putExtra(INTENT_KEY_OUT_TOTAL, mMemoryTotal)
                    }
                    setResult(RESULT_OK, intent)


                }
            }
        })

    }

    /**
     * The id parameter shadows the activity's field; inside apply, this.id is the request's field
     * and receives the edited memory's id.
     */
    private fun updateMemory(dialog: DialogView?, memoryContent: String, id: String?) {
        EasyHttp.post(this).api(MemoryUpdateApi().apply {
            content = memoryContent
            this.id = id
        }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
            override fun onHttpSuccess(result: HttpData<Any>) {
                if (result.isSuccess) {
                    // An edit reloads page 1 but sets no activity result, since the count does not
                    // change.
                    refresh()
                    dialog?.dismiss()
                }
            }
        })

    }


    private fun removeItem(position: Int) {
        EasyHttp.post(this).api(MemoryDeleteApi().apply {
            // The id is taken from the row at the position when the delete is confirmed.
            id = adapter?.getItem(position)?.id
        }).request(object : HttpCallbackProxy<HttpData<Any>>(this) {
            override fun onHttpSuccess(result: HttpData<Any>) {
                if (result.isSuccess) {
                    // The row is removed locally rather than reloaded, and the count drops by one:
                    // a total of 5 becomes 4, and 0 stays 0.
                    adapter?.removeItem(position)
                    total = (total - 1).coerceAtLeast(0)
                    // After 200 ms the new count is reported as the slot extra, and the empty
                    // layout is shown once the last row is gone.
                    postDelayed({
                        val intent = Intent().apply {
                            putExtra(INTENT_KEY_OUT_SLOT, total.toString())
                            putExtra(INTENT_KEY_OUT_TOTAL, mMemoryTotal)
                        }
                        setResult(RESULT_OK, intent)
                        if (adapter?.getData().isNullOrEmpty()) {
                            showLayout(ContextCompat.getDrawable(this@MemoryBookActivity, R.drawable.status_empty_ic), "暂无记忆\n聊天页面长按消息内容可以方便记录记忆瞬间~也可以选择自主创建新的记忆", null)
                        }
                    }, 200)

                }
            }
        })
    }

    /**
     * Requests page pageNum for this id; callers set pageNum first, refresh to 1 or onLoadMore to
     * the next page.
     */
    private fun getList() {
        EasyHttp.post(this).api(MemoryListsApi().apply {
            page = pageNum
            size = pageSize
            id = this@MemoryBookActivity.id
        }).request(object : HttpCallbackProxy<HttpData<MemoryListsApi.Bean>>(this) {

            override fun onHttpStart(api: IRequestApi) {
                // Only a first-page load shows the loading layout, and only after a 400 ms delay.
                if (pageNum == 1) {
                    postDelayed({
                        showLoading(true)
                    }, 400)
                }

            }

            // Runs after either success or failure, so both pull-to-refresh and load-more
            // indicators always stop.
            override fun onHttpEnd(api: IRequestApi) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
            }

            override fun onHttpFail(throwable: Throwable) {
                // A failure replaces the content with the error layout; retry re-requests the same
                // pageNum.
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        showLoading()
                        getList()
                    }
                })
            }

            override fun onHttpSuccess(result: HttpData<MemoryListsApi.Bean>) {
                // A response with null data leaves the list and total unchanged.
                result.data?.let {
                    // The total is overwritten on every page, so later pages can change the page
                    // count onLoadMore computes.
                    total = it.getTotal().toIntOrDefault()
                    val list = it.getList()
                    // An empty later page leaves the rows already shown; only an empty first page
                    // shows the empty layout.
                    if (list.isNullOrEmpty()) {
                        if (pageNum == 1) {
                            showLayout(ContextCompat.getDrawable(this@MemoryBookActivity, R.drawable.status_empty_ic), "暂无记忆\n聊天页面长按消息内容可以方便记录记忆瞬间~也可以选择自主创建新的记忆", null)
                        }
                    } else {
                        if (pageNum == 1) {
                            adapter?.setData(list.toList())
                        } else {
                            adapter?.addData(list.toList())
                        }
                        showComplete()
                    }
                }
            }
        })
    }

    /**
     * Resetting pageNum makes getList replace the adapter data instead of appending.
     */
    fun refresh() {
        pageNum = 1
        getList()
    }


    /**
     * onResult receives the slot and total extras; onCancel is optional and does nothing unless
     * overridden.
     */
    interface ResultCallback {
        fun onResult(slotCurrent: String?, slotTotal: String?)
        fun onCancel() {}
    }

    companion object {
        private const val INTENT_KEY_IN_ID = "id"
        private const val INTENT_KEY_IN_NAME = "name"
        private const val INTENT_KEY_IN_IMAGE = "image"
        private const val INTENT_KEY_OUT_SLOT = "slot_out"
        private const val INTENT_KEY_OUT_TOTAL = "total_out"

        /**
         * Opens the activity for a result; the keys written here are the ones initData reads.
         */
        fun launch(activity: ActivityHost, id: String?, name: String?, iconUrl: String?, callback: ResultCallback?) {
            val intent = Intent(activity, MemoryBookActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_ID, id)
            intent.putExtra(INTENT_KEY_IN_NAME, name)
            intent.putExtra(INTENT_KEY_IN_IMAGE, iconUrl)
            activity.startActivityForResult(intent, LaunchResultListener(callback))
        }

        private class LaunchResultListener(private val callback: ResultCallback?) :
                ActivityHost.OnActivityCallback {
            /**
             * With no callback nothing happens. A missing intent, or one where both extras are
             * empty, counts as cancel. onResult fires only for RESULT_OK with at least one extra
             * set, and any other result code also cancels.
             */
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                if (callback == null) {
                    return
                }
                if (data == null) {
                    callback.onCancel()
                    return
                }
                val slot = data.getStringExtra(INTENT_KEY_OUT_SLOT)
                val total = data.getStringExtra(INTENT_KEY_OUT_TOTAL)
                if (slot.isNullOrEmpty() && total.isNullOrEmpty()) {
                    callback.onCancel()
                    return
                }
                if (resultCode == RESULT_OK) {
                    callback.onResult(slot, total)
                } else {
                    callback.onCancel()
                }
            }

        }
    }
}
