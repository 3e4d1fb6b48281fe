/*
 * Two entry points start a send. The repository extension makes sure a conversation row exists,
 * inserts the user message and passes it to saveMessageToDb. The view-model extension turns a
 * ChatAction into a message entity and an SSE client, and builds a pending AI placeholder. It then
 * collects repository.sendMessageFlow, sending errors to SendErrorHandler and values to
 * SendMessageCollector.
 */
package com.melnenix.liveai.chat

import db.entity.Conversation
import com.melnenix.liveai.db.entity.MessageType
import com.melnenix.liveai.chat.ChatContract.ChatAction
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
import com.melnenix.liveai.db.entity.MessageStatus
import kotlinx.coroutines.flow.catch

suspend fun ChatRepository.sendMessageCoroutine(
    conversationId: String,
    userMessage: ChatMessageEntity,
    type: MessageType
) {
    // A new conversation is created only when the lookup yields null, with both string fields
    // empty and the current time. If chatDao itself is null, the check is true but the insert is
    // skipped.
    if (chatDao?.getConversationById(conversationId) == null) {
        chatDao?.insertConversation(
            Conversation(
                conversationId,
                "",
                "",
                System.currentTimeMillis()
            )
        )
    }

    // The user message is inserted here before saveMessageToDb runs with the same message and
    // type.
    messageDao?.insertMessage(userMessage)
    saveMessageToDb(conversationId, userMessage, type)
}

/**
 * 发送消息
 * @param intent 消息类型
 */
suspend fun ChatViewModel.sendMessageCoroutine(intent: ChatAction) {
    // Seven action kinds map to an entity, and any other action throws IllegalArgumentException
    // before anything is sent.
    val chatMessage: ChatMessageEntity = when (intent) {
        is ChatAction.SendText -> intent.toSseRequest(messageFactory)
        is ChatAction.SendAudioAndText -> intent.toSseRequest(messageFactory)
        is ChatAction.SendImage -> intent.toSseRequest(messageFactory)
        is ChatAction.SendImageAndText -> intent.toSseRequest(messageFactory)
        is ChatAction.SendNotice -> intent.toSseRequest(messageFactory)
        is ChatAction.SendIntroduction -> intent.toSseRequest(messageFactory)
        is ChatAction.SendTips -> intent.toSseRequest(messageFactory)

        else -> throw IllegalArgumentException("Unsupported message type")
    }
    // The reply placeholder is always AUDIO_AND_TEXT and PENDING, whatever the request type.
    val aiResponse = ChatMessageEntity(
        conversationId = conversationId,
        type = MessageType.AUDIO_AND_TEXT,
        timestamp = System.currentTimeMillis(),
        status = MessageStatus.PENDING
    )
    // Only SendText, SendImage and SendImageAndText get a client here; the other four actions
    // accepted above reach this else and throw.
    val sseClient: EnhancedLifecycleAwareSSEClient = when (intent) {
        is ChatAction.SendText -> intent.toSseClient(messageFactory, lifecycleOwner)
        is ChatAction.SendImage -> chatMessage.messageManager.let { chatMessageManager ->
            val chatImageMessageManager = chatMessageManager as? MessageManager.ImageManager
            // Width and height come from the manager only when it is an ImageManager; otherwise
            // the safe cast yields null and both are passed as null.
            intent.toSseClient(
                messageFactory,
                lifecycleOwner,
                imageWidth = chatImageMessageManager?.imgWidth?.toString(),
                imageHeight = chatImageMessageManager?.imgHeight?.toString()
            )
        }

        is ChatAction.SendImageAndText -> chatMessage.messageManager.let { chatMessageManager ->
            val chatImageAndTextMessageManager =
                chatMessageManager as? MessageManager.ImageAndTextManager
            intent.toSseClient(
                messageFactory,
                lifecycleOwner,
                imageWidth = chatImageAndTextMessageManager?.imgWidth?.toString(),
                imageHeight = chatImageAndTextMessageManager?.imgHeight?.toString()
            )
        }


        else -> throw IllegalArgumentException("Unsupported message type")
    }
    // The type passed on comes from the built entity, not from the action. catch handles only
    // exceptions thrown upstream of it, and each value emitted goes to the collector.
    repository.sendMessageFlow(
        conversationId = conversationId,
        message = chatMessage,
        aiMessage = aiResponse,
        type = chatMessage.type,
        sseClient = sseClient
    ).catch { SendErrorHandler()(this, it) }
        .collect(SendMessageCollector(this))

}
