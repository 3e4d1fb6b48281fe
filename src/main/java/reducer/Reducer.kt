package reducer

import com.melnenix.liveai.comment.ui.CommentItem
import com.melnenix.liveai.comment.viewmodel.CommentViewModel

/**
 * One step on the comment list: takes the current list and the view model and returns the new
 * list. A null result leaves the list as it is.
 */
interface Reducer {
    val reducer: suspend (List<CommentItem>, CommentViewModel) -> List<CommentItem>?
}
