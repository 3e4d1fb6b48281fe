package re

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * App-wide events by name; observers of [events] react to the names they know.
 */
object XEventBusUtil {

    /** Asks the message list to reload its unread notice numbers. */
    const val EVENT_REFRESH_NOTICE_NUM = "refresh_notice_num"

    private val posted = MutableLiveData<String>()

    val events: LiveData<String> get() = posted

    fun sendRefreshNoticeNumEvent() {
        posted.postValue(EVENT_REFRESH_NOTICE_NUM)
    }
}
