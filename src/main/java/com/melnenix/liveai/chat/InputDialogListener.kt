/*
 * Handles the chat rewrite dialog's send action by stopping audio playback and dispatching an AI
 * rewrite of the message with the new text.
 */
package com.melnenix.liveai.chat

import audio.AudioPlayerManager
import base.BaseDialog as DialogView
import com.melnenix.liveai.chat.ChatContract.ChatAction
import com.melnenix.liveai.ui.dialog.ChatRewriteDialog
import app.chat.ChatMessage

class InputDialogListener(
    private val message: ChatMessage,
    private val fragment: ChatFragment
) : ChatRewriteDialog.OnChatRewriteListener {
    override fun onSend(dialog: DialogView?, content: String) {
        if (content.isEmpty()) return
        // Unchanged text of an audio-and-text message sends nothing; for other message types the
        // cast gives null, so this check never matches.
        if (content == (message as? ChatMessage.AudioAndTextMessage)?.content) return
        AudioPlayerManager.getInstance().stop()
        fragment.viewModel.dispatchIntent(ChatAction.AiRewrite(message, content))
    }
}
