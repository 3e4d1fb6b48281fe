package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import follow.FollowNotifier

/**
 * Follow changes for the followed list: each follow or unfollow ([FollowNotifier]) arrives as a
 * non-empty string.
 */
class FollowViewModel {

    private val followChange: LiveData<String> =
        Transformations.map(FollowNotifier.changes.newValues()) { it.toString() }

    /** The changes made after this model was made, observed without a lifecycle owner. */
    fun getFollowChange(): LiveData<String> = followChange
}
