package com.melnenix.liveai.comment.logic.impl

import android.text.Editable
import android.view.View

import com.melnenix.liveai.comment.data.CommentApi
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.ui.InputCommentDialog
import com.melnenix.liveai.comment.viewmodel.CommentViewModel

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import base.BaseDialog as DialogView

/**
 * 评论业务逻辑实现类
 *
 * 负责评论的添加等核心业务逻辑。
 * 通过协程处理异步操作，包括：
 * - 添加评论：同时处理 UI 输入和网络请求
 * - 使用输入的内容添加评论：直接添加评论内容
 * - 计算插入位置：确定新评论在列表中的位置
 *
 * @constructor 创建评论逻辑实例
 * @param viewModel 评论 ViewModel
 * @param mapper 实体映射器，将 API 响应映射为 UI 模型
 */
class AddCommentHelper(
    private val viewModel: CommentViewModel,
    private val mapper: CommentEntityMapper = CommentEntityMapper()
) {

    private var pendingInput: CancellableContinuation<String>? = null

    /**
     * 添加评论
     *
     * 1. 显示评论输入对话框，获取用户输入的内容
     * 2. 发送评论请求到服务器
     * 3. 返回新评论项和插入位置
     *
     * @param currentList 当前评论列表
     * @param parentComment 父评论项（null 表示顶级评论）
     * @param anchorView 锚点视图，用于对话框定位
     * @return 评论插入结果，返回 null 表示添加失败
     */
    suspend fun addComment(
        currentList: List<CommentItem>,
        parentComment: CommentItem?,
        anchorView: View?
    ): AddCommentResult? {
        // Suspends until the dialog's onSend callback resumes it, on the main thread, or until it
        // is cancelled.
        val content = showInputDialog(parentComment, anchorView)
        // Content arrives as-is: a null send becomes an empty string, and no emptiness check is
        // made before the request.
        return addComment(currentList, parentComment, anchorView, content)
    }

    /**
     * 使用指定的内容添加评论
     *
     * @param currentList 当前评论列表
     * @param parentComment 父评论项（null 表示顶级评论）
     * @param anchorView 锚点视图（此处未使用）
     * @param content 评论内容
     * @return 评论插入结果，返回 null 表示添加失败
     */
    suspend fun addComment(
        currentList: List<CommentItem>,
        parentComment: CommentItem?,
        anchorView: View?,
        content: String
    ): AddCommentResult? {
        // A null response returns null before any index is computed, so callers must not insert
        // anything.
        val newItem = addCommentViaApi(parentComment, content) ?: return null
        // For example, a parent at index 3 gives 4. A parent absent from the list gives indexOf
        // -1, so 0, the same as a top-level comment.
        val index = calculateInsertIndex(currentList, parentComment)
        return AddCommentResult(newItem, index)
    }

    /**
     * 评论插入结果
     *
     * 包含新添加的评论项和在列表中的插入位置索引。
     *
     * @param newItem 新添加的评论项
     * @param insertIndex 在列表中的插入位置索引
     */
    data class AddCommentResult(val newItem: CommentItem, val insertIndex: Int)

    /**
     * 通过 API 添加评论
     *
     * 调用 CommentApi 发送评论请求到服务器，
     * 并将响应实体映射为 UI 模型。
     *
     * @param parentComment 父评论项（null 表示顶级评论）
     * @param content 评论内容
     * @return 新添加的评论项，失败返回 null
     */
    private suspend fun addCommentViaApi(
        parentComment: CommentItem?,
        content: String
    ): CommentItem? = withContext(Dispatchers.IO) {
        /**
         * Replies are grouped under the top-level comment. A top comment supplies its own id, and
         * a reply passes on its rootId.
         */
        val id1Str = when (parentComment) {
            is CommentItem.Level1 -> parentComment.id
            is CommentItem.Level2 -> parentComment.rootId
            else -> "0"
        }
        /**
         * A null parent posts a top-level comment. Otherwise the reply goes out with the root id
         * and the direct parent's id.
         */
        val response = if (parentComment == null) {
            CommentApi.addCommentLevel1(content, viewModel)
        } else {
            CommentApi.addComment(id1Str, parentComment.id, content, viewModel)
        }
        /**
         * Mapping also runs on the IO dispatcher. An entity type the mapper does not handle throws
         * out of this call.
         */
        response?.let { mapper.invoke(it) }
    }

    /**
     * 计算评论插入位置
     *
     * @param currentList 当前评论列表
     * @param parentComment 父评论项（null 表示顶级评论）
     * @return 插入位置索引，顶级评论返回 0，回复返回父评论下一位置
     */
    fun calculateInsertIndex(
        currentList: List<CommentItem>,
        parentComment: CommentItem?
    ): Int = if (parentComment == null) 0 else currentList.indexOf(parentComment) + 1

    /**
     * 创建输入监听器
     *
     * 创建评论输入对话框的回调监听器，
     * 处理输入变化和发送事件。
     *
     * @param continuation 协程恢复回调，用于返回输入的内容
     * @return 评论输入监听器
     */
    private fun createInputListener(continuation: Continuation<String>): InputCommentDialog.OnCommentInputListener =
        object : InputCommentDialog.OnCommentInputListener {
            override fun onInputChanged(dialog: DialogView?, editable: Editable?) {
                // Every keystroke is mirrored into the view model. A null editable stores null.
                viewModel.setCommentText(editable?.toString())
            }

            override fun onSend(dialog: DialogView?, content: String?) {
                // Text is cleared before resuming, so the next dialog opens empty.
                viewModel.setCommentText("")
                dialog?.dismiss()
                // A continuation may resume only once. A second onSend on this listener would
                // throw IllegalStateException.
                continuation.resume(content.orEmpty())
            }

        }

    /**
     * 显示评论输入对话框
     *
     * 显示输入对话框让用户输入评论内容。
     *
     * @param parentComment 父评论项（null 表示顶级评论）
     * @param anchorView 锚点视图，用于对话框定位
     * @return 用户输入的评论内容
     */
    private suspend fun showInputDialog(
        parentComment: CommentItem?,
        anchorView: View?
    ): String = withContext(Dispatchers.Main) {
        // Dialog calls run on the main thread. The listener is installed before showing, so a send
        // resumes this call.
        suspendCancellableCoroutine { continuation ->
            pendingInput?.cancel()
            pendingInput = continuation
            viewModel.commentAdapter?.apply {
                setListener(createInputListener(continuation))
                // For a top-level comment, the hint and reply text fall back to an empty string.
                setHint(parentComment?.userInfo?.nickname ?: "")
            }
            viewModel.setReplyText(parentComment?.userInfo?.nickname ?: "")
            val adapter = viewModel.commentAdapter
            val dialog = adapter?.dialog
            if (adapter != null && dialog != null) {
                // A dialog that is already showing is not shown again, but the replaced listener
                // still receives its send.
                if (!dialog.isShowing) {
                    viewModel.setAnchorView(anchorView)
                    viewModel.commentAdapter?.show()
                }
            } else {
                continuation.cancel()
            }
        }
    }
}
