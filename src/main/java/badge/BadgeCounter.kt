package badge

import androidx.lifecycle.MutableLiveData

/**
 * App-wide unread badge: senders post a value, badge views observe [getCounter].
 */
class BadgeCounter private constructor() {

    /** The badge value as LiveData; [post] and [update] set it from any thread. */
    class Counter : MutableLiveData<String>() {
        fun post(value: String) = postValue(value)

        fun update(value: String) = postValue(value)
    }

    private val counter = Counter()

    fun getCounter(): Counter = counter

    companion object {
        private val instance = BadgeCounter()

        fun getInstance(): BadgeCounter = instance
    }
}
