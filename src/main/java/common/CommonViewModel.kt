package common

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * App-wide changes the chat screens react to.
 */
class CommonViewModel {

    /** The id of the character whose chat background was changed last. */
    val isChangeChatAiBgImage: Changes get() = chatAiBgImage

    /** A LiveData observed without a lifecycle owner. */
    class Changes : MutableLiveData<String>() {
        fun observe(observer: Observer<in String>) = observeForever(observer)
    }

    companion object {
        private val chatAiBgImage = Changes()

        /** Tells the open chats that the background of this character's chat changed. */
        fun notifyChatAiBgImageChanged(aiId: String?) = chatAiBgImage.postValue(aiId)
    }
}
