package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import badge.BadgeCounter

/**
 * Changes of the chat list for the message list: a sent, received or pushed message posts a
 * non-empty value to the app's badge counter.
 */
class MessageViewModel {

    private val events = BadgeCounter.getInstance().getCounter().newValues()

    /** The changes posted after this model was made, observed without a lifecycle owner. */
    fun messageEvents(): LiveData<String> = events
}

/**
 * Hands on the values this LiveData takes from now on, not the one it already holds, so a new
 * observer does not react to a change that happened before it existed.
 */
internal fun <T> LiveData<T>.newValues(): LiveData<T> = MediatorLiveData<T>().also { out ->
    var skip = value != null
    out.addSource(this) { if (skip) skip = false else out.value = it }
}
