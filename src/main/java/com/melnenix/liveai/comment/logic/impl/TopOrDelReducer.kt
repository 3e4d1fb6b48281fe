/*
 * Handles the menu for one comment: it offers pin/unpin and delete, calls the matching CommentApi
 * method, and returns the updated comment list. reduce suspends in isConfirm until a dialog
 * listener resumes the continuation with 0 (dismissed or not allowed), 1 (toggle pin) or 2 (delete
 * confirmed). Choosing delete opens a second confirmation dialog, which decides the final value.
 * After a successful call, the list either gets the matching Level1 item's top flag flipped, or
 * loses the comment along with its replies. The view model is told to show the empty state when
 * nothing remains.
 */
package com.melnenix.liveai.comment.logic.impl

import android.content.Context
import com.zhike.naitangai.R
import com.melnenix.liveai.comment.data.CommentApi
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import com.melnenix.liveai.ui.dialog.MenuDialog
import com.melnenix.liveai.ui.dialog.MessageDialog
import base.BaseDialog as DialogView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reducer.Reducer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class TopOrDelReducer(
    val context: Context, val commentItem: CommentItem
) : Reducer {
    override val reducer: suspend (
        comments: List<CommentItem>,
        commentViewModel: CommentViewModel
    ) -> List<CommentItem>? = ::reduce

    private suspend fun reduce(
        comments: List<CommentItem>,
        commentViewModel: CommentViewModel
    ): List<CommentItem>? {
        // Only Level1 and Level2 items carry id, top and own, so any other kind of item leaves the
        // list unchanged.
        if (commentItem !is CommentItem.Level1 && commentItem !is CommentItem.Level2) {
            return comments
        }
        val isLevel1 = commentItem is CommentItem.Level1
        // The view model's listEmpty flag serves as the author flag. It decides whether others'
        // comments get a menu and whether the pin option is shown.
        val isAuthor = commentViewModel.listEmpty
        var isTopParent = ""
        var isOwnParent: Int? = 0
        if (commentItem is CommentItem.Level1) {
            isTopParent = commentItem.top
            isOwnParent = commentItem.own
        }
        if (commentItem is CommentItem.Level2) {
            isTopParent = commentItem.top
            isOwnParent = commentItem.own
        }
        val id = commentItem.id

        // Suspends until the user has chosen an action in the dialogs.
        val confirm = isConfirm(isOwnParent, isAuthor, isTopParent, isLevel1)

        // 1=置顶，2=删除
        if (confirm == 1) {
            // 执行置顶/取消置顶
            val isSuccess = if (isTopParent == "1") {
                // 取消置顶
                CommentApi.unTopComment(id, commentViewModel)
            } else {
                // 置顶api
                CommentApi.topComment(id, commentViewModel)
            }
            // 更新置顶状态
            val top = if ((commentItem as? CommentItem.Level1)?.top == "1") "0" else "1"
            // The change is applied only when the API call succeeded, and only to Level1 items
            // with the same id; e.g. a top of "0" becomes "1".
            return comments.map {
                if (isSuccess && it is CommentItem.Level1 && it.id == id) {
                    it.copy(top = top)
                } else {
                    it
                }
            }
        }
        if (confirm == 2) {
            // 执行删除
            val isSuccess = CommentApi.delComment(id, commentViewModel)
            if (!isSuccess) return comments
            //删除成功
            // 如果是删除的一级评论需要找到这个评论下所有的二级评论一并删除
            if (isLevel1) {
                // indexOf relies on data class equality, so it finds an item equal to commentItem
                // rather than the same instance.
                val currentIndex = comments.indexOf(commentItem)
                // 找到当前item对应的二级评论的位置
                val level2Index = comments.indexOfLast {
                    (it is CommentItem.Level2 && it.parentId == id) || (it is CommentItem.Level2 && it.rootId == id)
                }
                // There are no replies for this parent, so only the item with this id is filtered
                // out.
                if (currentIndex != -1 && level2Index < 0) {
                    val filter = comments.filter { it.id != id }
                    if (filter.isEmpty()) {
                        commentViewModel.onSetShowEmpty(true)
                    }
                    return filter
                }
                // Removes the slice from the parent through the last reply matched by parentId or
                // rootId, inclusive, along with anything between them. For example, a parent at
                // index 2 and a last reply at 5 removes indices 2 to 5; minus drops every element
                // equal to one in that slice.
                if (currentIndex < level2Index + 1 && currentIndex != -1 && level2Index != -1) {
                    val subList = comments.subList(currentIndex, level2Index + 1)
                    val minus = comments.minus(subList.toSet())
                    if (minus.isEmpty()) {
                        commentViewModel.onSetShowEmpty(true)
                    }
                    return minus
                } else {
                    // The parent was not found in the list, so the list is returned unchanged even
                    // though the server delete succeeded.
                    return comments
                }
            } else {
                // 二级评论的删除，过滤当前id即可
                val filter = comments.filter { it.id != id }
                // Removing the last comment switches the screen to its empty state.
                if (filter.isEmpty()) {
                    commentViewModel.onSetShowEmpty(true)
                }
                return filter
            }
        }
        return comments
    }

    private suspend fun isConfirm(
        isOwnCurrent: Int?, isAuthor: Boolean, isTopCurrent: String, isLevel1: Boolean
    ): Int {
        // The dialogs are built and shown on the main thread, and the value passed to resume
        // becomes the result.
        return withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                // 既不是自己的评论也不是作者时，不弹出菜单
                if (isOwnCurrent == 0) {
                    if (!isAuthor) {
                        continuation.resume(0)
                        return@suspendCoroutine
                    }
                }

                // The edit slot acts as the pin toggle. Its label follows the current top value,
                // and it is visible only to authors on Level1 comments.
                MenuDialog.Builder(context).setEditText(
                        if (isTopCurrent == "1") {
                            "取消置顶"
                        } else {
                            "置顶"
                        }
                    )
                    .setEditVisible(isAuthor && isLevel1)
                    .setDeleteStyle()
                    .setListener(ConfirmDialogListener(continuation, this@TopOrDelReducer))
                    .setOnCancelListener { continuation.resume(0) }
                    .show()
            }
        }
    }

    /**
     * Edit resumes with 1 and cancel with 0. Delete leaves the continuation pending and hands it
     * to the confirmation dialog.
     */
    private class ConfirmDialogListener(
        private val continuation: Continuation<Int>,
        private val reducer: TopOrDelReducer
    ) : MenuDialog.MenuListener {
        override fun onEdit(dialog: DialogView?) {
            continuation.resume(1)
        }

        override fun onCancel(dialog: DialogView?) {
            continuation.resume(0)
        }

        override fun onDelete(dialog: DialogView?) {
            MessageDialog.MessageDialogBuilder(reducer.context).setConfirmText("确认删除")
                .setMessage("删除之后不可恢复。")
                .setTitle("确认删除该评论？").applyDefaults()
                .setCancelViewTextColor()
                .setCancelViewBackgroundColor(R.color.common_confirm_bg_color)
                .setConfirmViewBackgroundColor()
                .setListener(DeleteDialogListener(continuation))
                .setOnCancelListener { continuation.resume(0) }.show()
        }
    }

    /**
     * Confirming resumes with 2, which triggers the delete in reduce; cancelling resumes with 0.
     */
    private class DeleteDialogListener(private val continuation: Continuation<Int>) :
        MessageDialog.MessageDialogListener {
        override fun onConfirm(dialog: DialogView?) {
            continuation.resume(2)
        }

        override fun onCancel(dialog: DialogView?) {
            continuation.resume(0)
        }
    }
}
