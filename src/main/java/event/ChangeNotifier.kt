package event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Posts a change of the talked/followed lists to their observers of [changes].
 */
object ChangeNotifier {

    private val changed = MutableLiveData<Boolean>()

    val changes: LiveData<Boolean> get() = changed

    fun send(value: Boolean) {
        changed.postValue(value)
    }
}
