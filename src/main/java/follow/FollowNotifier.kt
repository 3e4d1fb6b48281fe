package follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells the follow lists that the user followed or unfollowed a character: observers of
 * [changes] reload.
 */
object FollowNotifier {

    private val changed = MutableLiveData<Long>()

    val changes: LiveData<Long> get() = changed

    fun notifyChanged() {
        changed.postValue(System.currentTimeMillis())
    }
}
