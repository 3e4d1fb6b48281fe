/*
 * Wraps the comment panel's HTTP calls. Each suspend function builds an EasyHttp POST bound to the
 * view model's lifecycleOwner, fills the request from its arguments and from the view model's
 * selectedId and pendingContent, executes it, and unwraps HttpData.data. Any Throwable is caught,
 * its message is shown through ToastUtils.toastWait, and a fallback value is returned instead of
 * an exception. getComments also writes loading, paging, empty and error state back into the view
 * model, so callers depend on both its return value and those fields.
 */
package com.melnenix.liveai.comment.data

import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import com.melnenix.liveai.http.api.CommentAddApi
import com.melnenix.liveai.http.api.CommentChildApi
import com.melnenix.liveai.http.api.CommentDeleteApi
import com.melnenix.liveai.http.api.CommentFirstApi
import com.melnenix.liveai.http.api.CommentFirstApi.ICommentEntity
import com.melnenix.liveai.http.api.CommentLikeApi
import com.melnenix.liveai.http.api.CommentTopApi
import com.melnenix.liveai.http.api.CommentUnLikeApi
import com.melnenix.liveai.http.api.CommentUnTopApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.util.ToastUtils
import kotlin.math.ceil

/**
 * Holds no state of its own; all shared state lives in the CommentViewModel passed to each call.
 */
object CommentApi {

    /**
     * 获取一级评论列表
     */
    suspend fun getComments(page: Int, pageSize: Int = 10, viewModel: CommentViewModel): Result<List<ICommentEntity>> {
        var result: CommentFirstApi.Bean? = null
        // The success flag separates a thrown failure from a response that simply has no data;
        // result stays null in both cases.
        var success = true
        try {
            result = EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentFirstApi().apply {
                    this.id = viewModel.selectedId
                    this.liveId = viewModel.pendingContent
                    this.page = page
                    this.pageSize = pageSize
                })
                .execute(object : ResponseClass<HttpData<CommentFirstApi.Bean>>() {})
                ?.data
        } catch (e: Throwable) {
            success = false
            ToastUtils.toastWait(e.message)
        }
        return if (success) {
            viewModel.loading = false
            // Reports total as text, while paging below uses totalCount; a null response passes
            // null here.
            viewModel.onSetTotalComment(result?.total?.toString())
            val total = result?.totalCount?.toDouble() ?: 0.0
            // For example, totalCount 25 with pageSize 10 gives ceil(2.5) = 3, so page 3 sets
            // dialogVisible to true and page 2 sets it to false. A missing totalCount gives
            // maxPage 0, which marks every page of 0 or more as the last.
            val maxPage = ceil(total / pageSize)
            viewModel.dialogVisible = maxPage <= page
            val commentList = result?.list
            // An empty or missing list shows the empty state only for page 1, but always sets
            // dialogVisible to true.
            if (commentList.isNullOrEmpty()) {
                if (page == 1) viewModel.onSetShowEmpty(true)
                viewModel.dialogVisible = true
                Result.success(emptyList())
            } else {
                val resultList = mutableListOf<ICommentEntity>()
                // Flattens the tree into one list, with each top-level comment followed directly
                // by its children. For example, A with children a1 and a2, followed by B, becomes
                // [A, a1, a2, B].
                commentList.forEach { comment ->
                    val itemList = mutableListOf<ICommentEntity>(comment)
                    comment.children?.let { children ->
                        if (children.isNotEmpty()) {
                            itemList.addAll(children)
                        }
                    }
                    resultList.addAll(itemList)
                }
                if (resultList.isEmpty() && page == 1) {
                    viewModel.onSetShowEmpty(true)
                    viewModel.dialogVisible = true
                } else viewModel.onSetShowEmpty(false)
                Result.success(resultList)
            }
        } else {
            // A failure sets loading to true and passes the page to onSetShowError. It still
            // returns Result.success with an empty list, so callers must read view-model state to
            // tell a failure from an empty page.
            viewModel.loading = true
            viewModel.onSetShowError(page)
            Result.success(emptyList())
        }
    }

    /**
     * 获取二级评论列表
     */
    suspend fun getLevel2Comments(parentId: String?, excludeId: String?, page: Int, pageSize: Int = 3, viewModel: CommentViewModel): Result<Pair<List<ICommentEntity>, Int>> {
        var result: CommentChildApi.Bean? = null
        var success = true
        try {
            result = EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentChildApi().apply {
                    this.parentId = parentId
                    this.page = page
                    this.pageSize = pageSize
                })
                .execute(object : ResponseClass<HttpData<CommentChildApi.Bean>>() {})
                ?.data
        } catch (e: Throwable) {
            success = false
            ToastUtils.toastWait(e.message)
        }
        return if (success) {
            // A missing list defaults to empty and a missing totalCount defaults to 0, so the pair
            // is never null.
            val list = result?.list ?: emptyList()
            val total = result?.totalCount ?: 0
            Result.success(list to total)
        } else {
            // Matches the empty-response shape, so only the toast separates a failure from a reply
            // with no children.
            Result.success(emptyList<ICommentEntity>() to 0)
        }
    }

    /**
     * 点赞评论
     */
    suspend fun likeComment(id: String?, viewModel: CommentViewModel): Pair<String, Boolean> {
        // Starts as "0" so the catch branch has a value. If the request throws, the assignment
        // never happens and the result is "0" paired with false.
        var count: String? = "0"
        return try {
            count = EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentLikeApi().apply {
                    // The view model's selectedId is sent as id, and the tapped comment's id is
                    // sent as commentId.
                    this.id = viewModel.selectedId
                    this.commentId = id
                })
                .execute(object : ResponseClass<HttpData<CommentLikeApi.Bean>>() {})
                ?.data
                ?.likeCount
            (count ?: "0") to true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            (count ?: "0") to false
        }
    }

    /**
     * 添加评论
     */
    suspend fun addComment(pid: String?, replyId: String?, content: String, viewModel: CommentViewModel): CommentFirstApi.Child? {
        return try {
            // Parses the reply as a Child entity and returns null on failure or when data is
            // missing.
            EasyHttp.post(viewModel.lifecycleOwner)
                .api(
                    CommentAddApi().apply {
                        this.parentId = pid
                        this.replyId = replyId
                        this.id = viewModel.selectedId
                        this.liveId = viewModel.pendingContent
                        this.content = content
                    }
                )
                .execute(object : ResponseClass<HttpData<CommentFirstApi.Child>>() {})
                ?.data
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            null
        }
    }

    /**
     * 删除评论
     */
    suspend fun delComment(id: String?, viewModel: CommentViewModel): Boolean {
        return try {
            EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentDeleteApi().apply {
                    this.commentId = id
                })
                .execute(object : ResponseClass<HttpData<Any>>() {})
                ?.data
            // Success means only that execute returned without throwing; the response body is not
            // inspected.
            true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            false
        }
    }

    /**
     * 添加评论：replyId 为空时返回一级评论，否则返回回复
     */
    suspend fun addCommentLevel1(content: String, viewModel: CommentViewModel, replyId: String? = null): CommentFirstApi.ICommentEntity? {
        return try {
            val request = EasyHttp.post(viewModel.lifecycleOwner)
                .api(
                    CommentAddApi().apply {
                        this.id = viewModel.selectedId
                        this.liveId = viewModel.pendingContent
                        // Unlike addComment, this method uses the single replyId as both parentId
                        // and replyId.
                        this.parentId = replyId
                        this.content = content
                        this.replyId = replyId
                    }
                )
            // A null or empty replyId parses the response as a top-level Data entity; any other
            // value parses it as a Child. Both are returned as ICommentEntity.
            if (replyId.isNullOrEmpty()) {
                request.execute(object : ResponseClass<HttpData<CommentFirstApi.Data>>() {})?.data
            } else {
                request.execute(object : ResponseClass<HttpData<CommentFirstApi.Child>>() {})?.data
            }
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            null
        }
    }

    /**
     * 取消点赞评论
     */
    suspend fun unLikeComment(id: String?, viewModel: CommentViewModel): Pair<String, Boolean> {
        var count: String? = "0"
        return try {
            count = EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentUnLikeApi().apply {
                    this.id = viewModel.selectedId
                    this.commentId = id
                })
                .execute(object : ResponseClass<HttpData<CommentLikeApi.Bean>>() {})
                ?.data
                ?.likeCount
            (count ?: "0") to true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            (count ?: "0") to false
        }
    }

    /**
     * 置顶评论
     */
    suspend fun topComment(id: String?, viewModel: CommentViewModel): Boolean {
        return try {
            EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentTopApi().apply {
                    this.id = viewModel.selectedId
                    this.commentId = id
                })
                .execute(object : ResponseClass<HttpData<Any>>() {})
                ?.data
            // As in delComment, true means only that no exception was thrown.
            true
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            false
        }
    }

    /**
     * 取消置顶评论
     */
    suspend fun unTopComment(id: String?, viewModel: CommentViewModel): Boolean {
        // Starts as true and is cleared only in the catch, which gives the same contract as
        // topComment.
        var result = true
        try {
            EasyHttp.post(viewModel.lifecycleOwner)
                .api(CommentUnTopApi().apply {
                    this.id = viewModel.selectedId
                    this.commentId = id
                })
                .execute(object : ResponseClass<HttpData<Any>>() {})
                ?.data
        } catch (e: Throwable) {
            ToastUtils.toastWait(e.message)
            result = false
        }
        return result
    }
}
