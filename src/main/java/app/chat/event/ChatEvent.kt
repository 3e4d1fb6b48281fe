package app.chat.event

import android.view.View
import app.chat.ChatMessage
import com.melnenix.liveai.chat.adapter.viewholder.BaseMessageViewHolder

/**
 * Sealed: a when over ChatEvent must cover every subtype below or have an else branch.
 */
sealed class ChatEvent {
    data class TextClick(val text: String, val position: Int) : ChatEvent()

    data class ImageClick(val imageUrl: String, val position: Int) : ChatEvent()

    data class AudioClick(val audioUrl: String, val position: Int) : ChatEvent()

    data class TipsClick(val item: ChatMessage, val position: Int) : ChatEvent()

    /**
     * Carries no position, unlike the other item events.
     */
    data class IntroductionClick(val item: ChatMessage) : ChatEvent()

    data class OnAudioClicked(val item: ChatMessage, val position: Int) : ChatEvent()

    data class RetryMessageClick(val item: ChatMessage, val position: Int) : ChatEvent()

    data class ShowItemPopMenu(
        val item: ChatMessage,
        val position: Int,
        val view: View,
        val holder: BaseMessageViewHolder,
        val selectedText: String
    ) : ChatEvent()

    /**
     * Singletons with no data, so comparison is by identity.
     */
    /** Asks the page list to remove the chat page with this id. */
    data class RemoveChatEvent(val id: String) : ChatEvent()

    /**
     * Tells that the page of chatId was removed (closed true) or was not there (false), with the
     * page count left after the removal.
     */
    data class ChatClosedEvent(val chatId: String, val closed: Boolean, val pageCount: Int = 0) : ChatEvent() {
        /** Nothing waits on a closed page yet, so receiving the event is all there is to do. */
        fun handle() = Unit
    }

    object EmptyEvent : ChatEvent()
    object BlankEvent : ChatEvent()
}
