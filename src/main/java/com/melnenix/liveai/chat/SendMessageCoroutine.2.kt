package com.melnenix.liveai.chat

import com.melnenix.liveai.chat.ChatContract.ChatAction
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import entity.ChatMessageEntity
import model.MessageStatus
import model.MessageType
import kotlinx.coroutines.flow.catch

/**
 * 发送消息
 * @param intent 消息类型
 */
suspend fun ChatViewModel.sendMessageCoroutine(intent: ChatAction) {
    // Each supported action is turned into the user message entity; any other action throws here
    // before anything is sent.
    val chatMessage: ChatMessageEntity = when (intent) {
        is ChatAction.SendText -> intent.toSseRequest(aiInfo)
        is ChatAction.SendAudioAndText -> intent.toSseRequest(aiInfo)
        is ChatAction.SendImage -> intent.toSseRequest(aiInfo)
        is ChatAction.SendImageAndText -> intent.toSseRequest(aiInfo)
        is ChatAction.SendNotice -> intent.toSseRequest(aiInfo)
        is ChatAction.SendIntroduction -> intent.toSseRequest(aiInfo)
        is ChatAction.SendTips -> intent.toSseRequest(aiInfo)

        else -> throw IllegalArgumentException("Unsupported message type")
    }
    // The AI reply starts as a PENDING audio-and-text entry stamped with the current time. It is
    // handed to the repository together with the user message.
    val aiResponse = ChatMessageEntity(
        conversationId = conversationId,
        type = MessageType.AUDIO_AND_TEXT,
        createTime = System.currentTimeMillis(),
        status = MessageStatus.PENDING
    )
    // Only text, image and image-and-text actions get an SSE client. Audio, notice, introduction
    // and tips pass the first `when` but throw here, so they never reach the repository.
    val sseClient: EnhancedLifecycleAwareSSEClient = when (intent) {
        is ChatAction.SendText -> intent.toSseClient(aiInfo, token)
        is ChatAction.SendImage -> chatMessage.messageManager.let { chatMessageManager ->
            val chatImageMessageManager = chatMessageManager as? MessageManager.ImageManager
            // Width and height come from the entity built above. If its manager is not an
            // ImageManager, both are passed as null.
            intent.toSseClient(
                aiInfo,
                token,
                imgWidth = chatImageMessageManager?.imgWidth?.toString(),
                imgHeight = chatImageMessageManager?.imgHeight?.toString()
            )
        }

        is ChatAction.SendImageAndText -> chatMessage.messageManager.let { chatMessageManager ->
            val chatImageAndTextMessageManager =
                chatMessageManager as? MessageManager.ImageAndTextManager
            intent.toSseClient(
                aiInfo,
                token,
                imgWidth = chatImageAndTextMessageManager?.imgWidth?.toString(),
                imgHeight = chatImageAndTextMessageManager?.imgHeight?.toString()
            )
        }


        else -> throw IllegalArgumentException("Unsupported message type")
    }
    // The audio type is the user message's own type. Upstream errors go to SendErrorHandler, and
    // this call suspends until the flow completes.
    repository.sendMessageFlow(
        conversationId = conversationId,
        userMessage = chatMessage,
        aiResponse = aiResponse,
        audioType = chatMessage.type,
        sseClient = sseClient
    ).catch(SendErrorHandler())
        .collect(SendMessageCollector(this))

}
