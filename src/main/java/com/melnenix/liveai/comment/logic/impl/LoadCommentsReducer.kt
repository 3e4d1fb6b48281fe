package com.melnenix.liveai.comment.logic.impl

import com.melnenix.liveai.comment.data.CommentApi
import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import reducer.Reducer

/**
 * Loads the next page of replies under the folding row's comment and puts the new ones just
 * above the row; the row then counts them, and is LOADED_ALL once every reply is in the list.
 */
class LoadCommentsReducer(private val folding: CommentItem.Folding) : Reducer {
    override val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem>? = { old, vm ->
        val page = folding.page + 1
        val (entities, total) = withContext(Dispatchers.IO) {
            CommentApi.getLevel2Comments(folding.rootId, null, page, PAGE_SIZE, vm).getOrThrow()
        }
        val shown = old.mapNotNull { it.id }.toSet()
        val fresh = entities.map { CommentEntityMapper().invoke(it) }.filter { it.id !in shown }
        val index = old.indexOfFirst { it is CommentItem.Folding && it.rootId == folding.rootId }
        if (index < 0) {
            old
        } else {
            val loaded = old.count { it is CommentItem.Level2 && it.rootId == folding.rootId } + fresh.size
            val more = entities.size >= PAGE_SIZE && loaded < total
            val row = folding.copy(
                replyCount = maxOf(total, loaded),
                loaded = loaded,
                page = page,
                state = if (more) CommentItem.Folding.State.IDLE else CommentItem.Folding.State.LOADED_ALL
            )
            old.toMutableList().apply {
                set(index, row)
                addAll(index, fresh)
            }
        }
    }

    private companion object {
        const val PAGE_SIZE = 3
    }
}
