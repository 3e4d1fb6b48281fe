/*
 * Posts a reply or a top-level comment and returns a copy of the list with the new item inserted.
 * The text comes from the preset content or from the input dialog's send callback, read on the
 * main thread. It is then sent through the matching CommentApi call, and any result is passed
 * through the lazily built ReplyState. A non-null result is placed by its level and also raises
 * the total count and hides the empty state.
 */
package com.melnenix.liveai.comment.logic.impl

import android.text.Editable
import android.view.View
import com.melnenix.liveai.comment.data.CommentApi
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.ui.InputCommentDialog
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import com.melnenix.liveai.http.api.CommentFirstApi
import base.BaseDialog as DialogView
import kotlin.collections.indexOf
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reducer.Reducer
import extensions.toIntOrDefault

internal class ReplyReducer(
    private val commentItem: CommentItem?,
    private val itemView: View?,
    private val _content: String? = null,
) : Reducer {
    /**
     * Built on first access and reused for every later post made by this reducer.
     */
    private val stateHolder: Lazy<ReplyState> = lazy {
        ReplyState()
    }

    fun getStateHolder() = stateHolder.value
    fun getCommentItem() = commentItem

    override val reducer: suspend (
        currentList: List<CommentItem>,
        commentViewModel: CommentViewModel,
    ) -> List<CommentItem> = { list, vm ->
        val newComment: String = withContext(Dispatchers.Main) {
            // Without preset content, wait until the user sends text from the input dialog
            suspendCoroutine { cont ->
                if (_content.isNullOrEmpty()) {
                    vm.commentAdapter
                        ?.setListener(object : InputCommentDialog.OnCommentInputListener {
                            override fun onInputChanged(dialog: DialogView?, data: Editable?) {
                                vm.setCommentText(data?.toString())
                            }

                            // The stored draft is cleared before resuming, and a null send resumes
                            // with an empty string that still goes to CommentApi.
                            override fun onSend(dialog: DialogView?, data: String?) {
                                vm.setCommentText("")
                                dialog?.dismiss()
                                cont.resume(data ?: "")

                            }
                        })
                        ?.setHint(commentItem?.userInfo?.nickname ?: "")
                        ?.setInputText(vm.getCommentText())

                    val hint = commentItem?.userInfo?.nickname ?: ""
                    vm.setReplyText(hint)
                    // If the dialog is missing or already showing, the block returns without
                    // showing it, and the coroutine stays suspended until onSend resumes it.
                    val currentDialog = vm.commentAdapter?.dialog
                    // 打开评论输入框，当前已显示则不做处理
                    if (currentDialog == null || currentDialog.isShowing) return@suspendCoroutine

                    vm.setAnchorView(itemView)
                    vm.commentAdapter?.show()
                } else {
                    // Preset content skips the dialog and discards any draft text.
                    vm.setCommentText("")
                    cont.resume(_content)
                }
            }
        }

        var newList = list

        val parentId = (commentItem as? CommentItem.Level2)?.id
            ?: (commentItem as? CommentItem.Level1)?.id
            ?: "0"

        val data = if (commentItem != null) {
            // If this is a reply to a reply
            if (commentItem is CommentItem.Level2) {
                // A Level2 target is answered through addCommentLevel1 with its id; a null API
                // result leaves data null and the list unchanged.
                CommentApi.addCommentLevel1(newComment, vm, commentItem.id)?.let {
                    getStateHolder().invoke(it)
                }
            } else {
                // otherwise this is a reply to a comment
                CommentApi.addComment(
                    parentId,
                    commentItem.id,
                    newComment,
                    vm
                )?.let {
                    getStateHolder().invoke(it)
                }
            }
        } else {
            // no target item: post without a reply id
            CommentApi.addCommentLevel1(newComment, vm)?.let { getStateHolder().invoke(it) }
        }

        val startIndex = list.indexOfFirst { it.id == parentId } + 1
        val insertIndex = list.indexOf(commentItem) + 1
        newList = newList.toMutableList().apply {
            if (data != null) {
                // Level1 results go right after the item whose id equals parentId. If none
                // matches, indexOfFirst gives -1, so the item lands at 0. Other results go right
                // after commentItem, also at 0 when it is null or absent.
                if (data is CommentItem.Level1) {
                    add(startIndex, data)
                } else {
                    add(insertIndex, data)
                }
                // The count string is parsed, incremented and stored back as text, so "12" becomes
                // "13".
                val total = vm.totalCommentLive.value.toIntOrDefault()
                vm.onSetTotalComment((total + 1).toString())
                vm.onSetShowEmpty(false)
            }
        }
        newList
    }
}
