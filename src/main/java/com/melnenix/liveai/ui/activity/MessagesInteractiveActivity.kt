/*
 * Shows a paged list of interaction messages (comments and replies) fetched from the server, and
 * lets the user like or reply to each entry. Loading starts in initData, which fetches page one
 * and also marks these messages as read. Refresh and load-more gestures change the shared paging
 * fields `pageNum` and `total` and then call getList again. A drop-down popup picks the category:
 * it stores the chosen position in `type` and restarts from page one. Item taps open a role detail
 * screen, and the like and reply child views trigger their own requests.
 */
package com.melnenix.liveai.ui.activity

import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.config.IRequestApi
import com.hjq.http.listener.HttpCallbackProxy
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.comment.ui.InputCommentDialog
import com.melnenix.liveai.http.api.CommentAddApi
import com.melnenix.liveai.http.api.CommentCommentListApi
import com.melnenix.liveai.http.api.CommentLikeApi
import com.melnenix.liveai.http.api.MessageReadApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.InteractionMessageAdapter
import com.melnenix.liveai.ui.popup.MessageListPopup
import com.melnenix.liveai.widget.StatusLayout
import action.StatusAction
import com.melnenix.liveai.util.WindowInsetsUtil
import extensions.toggleRotation as reset
import extensions.rotateView as rotate
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import re.XEventBusUtil
import base.BasePopup
import base.BaseRecyclerAdapter
import base.BaseDialog as DialogView
import kotlin.math.ceil

class MessagesInteractiveActivity : AppActivity(), OnRefreshLoadMoreListener,
    BaseRecyclerAdapter.ItemClickListener,BaseRecyclerAdapter.ChildClickListener, StatusAction {

    private val tvTitle: TextView? by lazy { findViewById(R.id.tvTitle) }
    private val ivExpand: ImageView? by lazy { findViewById(R.id.ivExpand) }

    private val refreshLayout: SmartRefreshLayout? by lazy { findViewById(R.id.rlRefresh) }
    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hlHint) }

    /**
     * Category sent with every list request, kept as a string. It starts at "0" and is replaced by
     * the popup's selected position.
     */
    private var type: String = "0"
    private var pageNum = 1
    private var pageSize = 10
    /**
     * Total record count reported by the last list response. onLoadMore uses it with `pageSize` to
     * decide whether another page exists.
     */
    private var total = 1

    private var adapter: InteractionMessageAdapter? = null
    override fun getStatusLayout(): StatusLayout? {
        return hintLayout
    }

    override fun getLayoutId(): Int {
        return R.layout.messages_interactive_activity
    }

    override fun initView() {
        setOnClickListener(R.id.llBtnShowPop)
    }

    override fun initData() {
        adapter = InteractionMessageAdapter(this)
        adapter?.setOnItemClickListener(this)
        adapter?.setOnChildClickListener(R.id.stvBtnLike,this)
        adapter?.setOnChildClickListener(R.id.stvBtnReplyComment,this)
        recyclerView?.adapter = adapter
        refreshLayout?.setOnRefreshLoadMoreListener(this)
        getList()
        // The list request and the read request run independently, so their callbacks may arrive
        // in either order.
        readMessage()
    }

    //阅读信息
    private fun readMessage(){
        EasyHttp.post(this)
            .api(MessageReadApi().apply {
                // On success, readMessage posts a refresh event for the notice count so other
                // screens can update their unread badge.
                messageFrom = "2"
            })
            .request(object: HttpCallbackProxy<HttpData<Any>>(this){
                override fun onHttpSuccess(data: HttpData<Any>) {
                    XEventBusUtil.sendRefreshNoticeNumEvent()
                }
                override fun onHttpStart(api: IRequestApi) {
                }

                override fun onHttpEnd(api: IRequestApi) {
                }
            })
    }

    private fun getList(){
        EasyHttp.post(this)
            .api(CommentCommentListApi().apply {
                // The qualified `this@MessagesInteractiveActivity` is needed because inside
                // `apply` the request object has its own `type` and `pageSize`.
                type = this@MessagesInteractiveActivity.type
                pageNo = pageNum
                this.pageSize = this@MessagesInteractiveActivity.pageSize
            })
            .request(object :
                HttpCallbackProxy<HttpData<CommentCommentListApi.Bean>>(
                    this
                ) {
                override fun onHttpSuccess(result: HttpData<CommentCommentListApi.Bean>) {
                    val bean = result.data
                    bean?.let {
                        // A missing total is treated as 0, which makes onLoadMore compute zero
                        // pages and stop paging.
                        total = it.total ?: 0
                        val list = it.records

                        // An empty later page leaves the current rows and status untouched.
                        // onHttpEnd still ends the load-more animation. A null `data` body
                        // likewise changes nothing.
                        if (list.isNullOrEmpty()) {
                            if (pageNum == 1) {
                                showEmpty()
                            }
                            return
                        }

                        // Page one replaces the adapter contents and later pages append, so a
                        // category switch cannot mix old rows with new ones.
                        if (pageNum == 1) {
                            adapter?.setData(it.records?.toMutableList())
                        } else {
                            adapter?.addData(it.records?.toMutableList())
                        }
                        showComplete()
                    }
                }

                override fun onHttpFail(throwable: Throwable) {
                    // The retry handler re-requests the same `pageNum` that failed, not page one.
                    showError(object : StatusLayout.OnRetryListener{
                        override fun onRetry(layout: StatusLayout) {
                            showLoading()
                            getList()
                        }

                    })
                }

                override fun onHttpStart(api: IRequestApi) {
                    // The loading state is only shown for page one, and only after a 400 ms delay.
                    if (pageNum == 1)
                        postDelayed({
                            showLoading(true)
                        }, 400)
                }

                // Both finish calls run on every outcome, so whichever gesture started the request
                // is ended.
                override fun onHttpEnd(api: IRequestApi) {
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            })
    }

    // 刷新
    private fun refresh(){
        // The no-more-data flag has to be cleared before reloading, or the layout would keep
        // blocking load-more after an earlier last page.
        refreshLayout?.setNoMoreData(false)
        pageNum = 1
        getList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Last-page check, for example: total 25 with pageSize 10 gives ceil(2.5) = 3, so
        // load-more stops once pageNum reaches 3. With total 0, ceil gives 0, which is already
        // less than or equal to any pageNum.
        val noMoreData = ceil(total.toFloat() / pageSize) <= pageNum
        adapter?.setLastPage(noMoreData);
        if (!noMoreData) {
            // `pageNum` is advanced before the request, and a failed request leaves it advanced.
            pageNum++;
            getList()
        } else {
            this.refreshLayout?.finishLoadMore()
            this.refreshLayout?.setNoMoreData(true)
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {

        val data = adapter?.getItem(position)

        RoleDetailsActivity.startWithComment(this, data?.digitalHumanId, "1")
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.llBtnShowPop -> {
                // Posting to the title bar queues the popup on its message loop. The height read
                // below is taken at that point.
                titleBar?.post{
                    ivExpand?.rotate()
                    MessageListPopup.Builder(this@MessagesInteractiveActivity)
                        .setLineHeight(
                            (titleBar?.height ?: 0) - WindowInsetsUtil.getStatusBarHeight(
                                this@MessagesInteractiveActivity
                            )
                        )
                        .selectByName(tvTitle?.text?.toString()?:"")
                        .setListener(object : MessageListPopup.Listener<MessageListPopup.Info> {
                            override fun onItemSelected(
                                popupWindow: BasePopup<*>?,
                                position: Int,
                                info: MessageListPopup.Info
                            ) {
                                // Picking the category that is already shown does nothing, so no
                                // request is sent.
                                if(info.name != tvTitle?.text.toString()) {
                                    tvTitle?.text = info.name
                                    // The popup's position index becomes the request category, so
                                    // the popup's item order must match the server's type values.
                                    type = position.toString()
                                    refresh()
                                }
                            }
                        })
                        .addOnDismissListener(object: BasePopup.OnDismissListener{
                            override fun onDismiss(popupWindow: BasePopup<*>?) {
                                // Dismissing the popup reverses the arrow rotation applied when it
                                // opened.
                                ivExpand?.reset()
                            }
                        })
                        .showAsDropDown(titleBar)
                }
            }
        }
    }


    //点赞
    private fun toLike(position: Int){
        EasyHttp.post(this)
            .api(CommentLikeApi().apply {
                // The target id and type are read from the adapter when the request is built.
                // `position` is captured for the callback.
                targetContentId = adapter?.getItem(position)?.targetContentId
                type = adapter?.getItem(position)?.targetType
            })
            .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                override fun onHttpSuccess(data: HttpData<Any>) {
                    // On success, the row at `position` is replaced with a copy marked liked. If
                    // the list changed in the meantime, this may update a different row.
                    if(data.isRequestSucceed) {
                        adapter?.setItem(
                            position,
                            adapter
                                ?.getItem(position)
                                ?.copy(isLike = 1)
                        )

                    }
                }

            })
    }

    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        when(childView?.id){
            R.id.stvBtnLike ->{
                // A like is only requested when the row is not yet liked, so repeated taps on a
                // liked row send nothing.
                if (adapter?.getItem(position)?.isLike != 1) {
                    toLike(position)
                }
            }
            R.id.stvBtnReplyComment -> {
             toComment(position)
            }
        }
    }

    //评论
    private fun toComment(position: Int) {
        // The row is captured when the dialog opens, so the reply targets that row even if the
        // list reloads before sending.
        val data = adapter?.getItem(position)

        InputCommentDialog.Builder(this)
            .setListener(object : InputCommentDialog.OnCommentInputListener {
                override fun onInputChanged(dialog: DialogView?, s: Editable?) {
                }

                override fun onSend(dialog: DialogView?, content: String?) {
                    // The dialog is dismissed before the request is sent, and the reply is not
                    // added to the list locally. Success only shows a toast.
                    dialog?.dismiss()
                    EasyHttp.post(this@MessagesInteractiveActivity)
                        .api(CommentAddApi().apply {
                            // The reply is addressed to the commenting user, the same content item
                            // and the same digital human as the original message.
                            targetId = data?.userId
                            targetContentId = data?.targetContentId
                            targetDigitalHumanId = data?.digitalHumanId
                            type = data?.targetType
                            this.content = content
                        })
                        .request(object : HttpCallbackProxy<HttpData<Any>>(this@MessagesInteractiveActivity) {
                            override fun onHttpSuccess(data: HttpData<Any>) {
                                if (data.isRequestSucceed)
                                    toastSuccess("提交成功")
                            }
                        })
                }
            })
            .setHint(data?.digitalHumanName.toString())
            .show()
    }
}
