/*
 * Holds the state of a comment screen. The comment list lives in a StateFlow that views collect.
 * Empty, error, dialog, text, anchor and count signals are LiveData. Posting goes through
 * commentLogic.addComment, which is given the list as it is when called; the ViewModel then
 * applies the returned item to the current list with update, so only the insertion itself is
 * atomic. The onX setters switch to the main dispatcher before writing LiveData, so they can be
 * called from any thread, while the plain setters write value directly and need the main thread.
 */
package com.melnenix.liveai.comment.viewmodel

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melnenix.liveai.comment.logic.impl.CommentLogic
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.ui.InputCommentDialog
import reducer.Reducer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CommentViewModel : ViewModel() {

    private val commentsFlow = MutableStateFlow<List<CommentItem>>(emptyList())
    val comments: StateFlow<List<CommentItem>> = commentsFlow.asStateFlow()

    private val showEmpty = MutableLiveData<Boolean>()
    val showEmptyLive: LiveData<Boolean> = showEmpty

    private val errorPage = MutableLiveData<Int>()
    val errorPageLive: LiveData<Int> = errorPage

    private val showDialog = MutableLiveData<Boolean>()
    val showDialogLive: LiveData<Boolean> = showDialog

    private val hideDialog = MutableLiveData<Boolean>()
    val hideDialogLive: LiveData<Boolean> = hideDialog

    private val commentText = MutableLiveData<String>()
    val commentTextLive: LiveData<String> = commentText

    private val replyText = MutableLiveData<String>()
    val replyTextLive: LiveData<String> = replyText

    private val anchorView = MutableLiveData<View>()
    val anchorViewLive: LiveData<View> = anchorView

    private val selectedComment = MutableLiveData<CommentItem>()
    val selectedCommentLive: LiveData<CommentItem> = selectedComment

    private val totalComment = MutableLiveData<String>()
    val totalCommentLive: LiveData<String> = totalComment

    fun onHideDialog(show: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            hideDialog.value = show
        }
    }

    fun setReplyText(s: String?) {
        replyText.value = s
    }

    fun setCommentText(s: String?) {
        commentText.value = s
    }

    fun setSelectedComment(commentItem: CommentItem?) {
        selectedComment.value = commentItem
    }

    fun setAnchorView(view: View?) {
        anchorView.value = view
    }

    /**
     * Plain mutable fields that are not observable, so writing them sends no update to any view.
     */
    var loading = false
    var pendingContent: String? = null
    var listEmpty = false
    var selectedId: String? = null
    var dialogVisible = false
    var currentPage: Int = 0

    var commentAdapter: InputCommentDialog.Builder? = null

    var lifecycleOwner: LifecycleOwner? = null

    var pageSize: Int = 10
    /**
     * Built with this during construction. Kotlin runs initializers in declaration order, so every
     * field above already holds its value when CommentLogic receives the ViewModel.
     */
    var commentLogic: CommentLogic = CommentLogic(this)


    fun onSetShowEmpty(show: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            showEmpty.value = show
        }
    }

    fun onSetShowError(page: Int) {
        viewModelScope.launch(Dispatchers.Main) {
            errorPage.value = page
        }
    }

    fun onSetTotalComment(format: String?) {
        viewModelScope.launch(Dispatchers.Main) {
            totalComment.value = format
        }
    }

    fun onShowDialog(show: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            showDialog.value = show
        }
    }

    /**
     * Posts a reply to comment and shows it below its parent.
     */
    fun replyToComment(comment: CommentItem, replyToView: View?) {
        // Runs in viewModelScope, so the post is cancelled if the ViewModel is cleared. A null
        // result ends the coroutine without touching the list.
        viewModelScope.launch {
            // The reply is posted once, then goes into the list as it is by now, below its parent
            // found by id, so changes made meanwhile stay.
            val result = commentLogic.addComment(commentsFlow.value, comment, replyToView) ?: return@launch
            // If the parent id is no longer in the list, indexOfFirst gives -1 and the reply lands
            // at index 0. With the parent at index 2, the reply goes to index 3.
            commentsFlow.update { list ->
                list.toMutableList().apply { add(list.indexOfFirst { it.id == comment.id } + 1, result.newItem) }
            }
        }
    }

    /**
     * Replaces the list outright. An insertion still in flight is applied afterwards to this new
     * list.
     */
    fun setComments(list: List<CommentItem>) {
        commentsFlow.value = list
    }

    /**
     * Returns a Reducer that never writes the flow. The caller supplies the list and gets back a
     * copy with the new item at the insertIndex that addComment picked, or an unchanged copy when
     * addComment gives null. The vm argument is ignored.
     */
    fun createAddNewCommentReducer(anchorView: View?, content: String): Reducer {
        return object : Reducer {
            // Reducer 的核心：一个挂起函数
            override val reducer: suspend (currentList: List<CommentItem>, vm: CommentViewModel) -> List<CommentItem> =
                { currentList, _ ->
                    // 调用现有逻辑，但注意 addCommentWithContent 的参数
                    val insertionPoint = commentLogic.addComment(
                        currentList,
                        null,
                        anchorView, // 传递 anchorView
                        content     // 传递 content
                    )
                    val newList = currentList.toMutableList()
                    insertionPoint?.let {
                        newList.add(it.insertIndex, it.newItem)
                    }
                    newList
                }
        }
    }


    fun addNewComment(anchorView: View?) {
        viewModelScope.launch {
            // The comment is posted once, then goes on top of the list as it is by now, the same
            // way replyToComment inserts, so changes made meanwhile stay.
            val result = commentLogic.addComment(commentsFlow.value, null, anchorView) ?: return@launch
            // Always prepends and ignores result.insertIndex, whereas the reducer above inserts at
            // that index.
            commentsFlow.update { listOf(result.newItem) + it }
        }
    }

    /**
     * Null until setCommentText has run, or after it was given null.
     */
    fun getCommentText(): String? {
        return commentText.value
    }
}
