package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiReSayApi
import com.melnenix.liveai.http.api.AiReplyForecastApi
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import message.ChatMessage
import app.chat.MessageFactory
import request.SseRequest
import java.io.File

/**
 * Groups the chat screen's actions, its State and the one-off ChatEffect events in one place.
 */
object ChatContract {

    // 聊天动作定义
    sealed class ChatAction {
        // 发送文本消息
        data class SendText(
            val conversationId: String,
            val text: String
        ) : ChatAction() {

            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request = builder.createTextMessage(conversationId, text)
                    return request
            }

            /**
             * Builds the streaming client for a text message. The "1"/"1" textType and contentType
             * pair matches the TextMessage branch of RetryFailedMessage, so a change here must be
             * made there too.
             */
            fun toSseClient(
                builder: MessageFactory,
                lifecycleOwner: LifecycleOwner,
            ): EnhancedLifecycleAwareSSEClient {
                val customerSSEClient = builder.createChatCompletionClient(
                    lifecycleOwner = lifecycleOwner,
                    conversationId = conversationId,
                    textType = "1",
                    contentType = "1",
                    content = text,
                )
                return customerSSEClient
            }
        }

        // 发送语音和文本
        data class SendAudioAndText(
            val conversationId: String, val text: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request = builder.createAudioTextMessage(conversationId, text)
                    return request
            }
        }


        data class SendIntroduction(
            val conversationId: String, val text: String, val nickname: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request =
                    builder.createIntroductionMessage(conversationId, text, nickname)

                return request
            }
        }

        data class SendTips(
            val conversationId: String, val text: String, val textBtn: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request = builder.createTipsMessage(conversationId, text, textBtn)

                return request
            }
        }


        data class SendNotice(
            val conversationId: String, val text: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request = builder.createNoticeMessage(conversationId, text)

                return request
            }
        }


        // 发送图片和文本
        data class SendImageAndText(
            val conversationId: String,
            val imagePath: String,
            val imageUrl: String,
            val imageId: String,
            val content: String,
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request = builder.createImageAndTextMessage(
                    conversationId,
                    imagePath,
                    imageUrl,
                    content
                )
                return request
            }

            /**
             * Width and height default to null, so callers without measured dimensions can leave
             * them out.
             */
            fun toSseClient(
                builder: MessageFactory,
                lifecycleOwner: LifecycleOwner,
                imageWidth: String? = null,
                imageHeight: String? = null,
            ): EnhancedLifecycleAwareSSEClient {
                // Content is the URL wrapped in the two markers, followed by the text. For
                // example, imageUrl "a.png" with content "hi" gives "<img-start>a.png<img_end>hi".
                // RetryFailedMessage builds the same string, so both marker spellings must stay
                // identical in the two places.
                val customerSSEClient = builder.createChatCompletionClient(
                    lifecycleOwner = lifecycleOwner,
                    conversationId = conversationId,
                    textType = "1",
                    contentType = "4",
                    content = "<img-start>" + imageUrl + "<img_end>" + content,
                    imageWidth = imageWidth,
                    imageHeight = imageHeight,
                    imagePath = imagePath
                )
                return customerSSEClient
            }
        }

        data class SendImage(
            val conversationId: String,
            val imagePath: String,
            val imageUrl: String,
            val imageId: String,
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): SseRequest {
                val request = builder.createImageMessage(
                    conversationId,
                    imagePath,
                    imageUrl,
                )

                return request
            }

            /**
             * Only imageUrl is sent as content, with contentType "2". The ImageMessage branch of
             * RetryFailedMessage uses the same code.
             */
            fun toSseClient(
                builder: MessageFactory,
                lifecycleOwner: LifecycleOwner,
                imageWidth: String? = null,
                imageHeight: String? = null,
            ): EnhancedLifecycleAwareSSEClient {
                val customerSSEClient = builder.createChatCompletionClient(
                    lifecycleOwner = lifecycleOwner,
                    conversationId = conversationId,
                    textType = "1",
                    contentType = "2",
                    content = imageUrl,
                    imageWidth = imageWidth,
                    imageHeight = imageHeight,
                    imagePath = imagePath,
                )
                return customerSSEClient
            }
        }


        // 上传图片
        data class UploadImage(val file: File) : ChatAction()

        // 加载更多消息
        object LoadMoreMessages : ChatAction()

        // 刷新消息列表
        object RefreshMessages : ChatAction()

        // 重试失败的消息
        data class RetryFailedMessage(
            val conversationId: String,
            val failedMessage: ChatMessage
        ) : ChatAction() {
            /**
             * Rebuilds the client from the failed message, so a retry goes out with the same type
             * codes and content layout as the first send.
             */
            fun toSseClient(
                builder: MessageFactory,
                lifecycleOwner: LifecycleOwner,
            ): EnhancedLifecycleAwareSSEClient? {
                // Only text, image and image-with-text messages can be retried. Any other
                // ChatMessage gives null, so callers must check for null before starting a stream.
                return when (failedMessage) {

                    is ChatMessage.TextMessage -> builder.createChatCompletionClient(
                        lifecycleOwner = lifecycleOwner,
                        conversationId = conversationId,
                        textType = "1",
                        contentType = "1",
                        content = failedMessage.content,
                    )

                    is ChatMessage.ImageMessage -> builder.createChatCompletionClient(
                        lifecycleOwner = lifecycleOwner,
                        conversationId = conversationId,
                        textType = "1",
                        contentType = "2",
                        content = failedMessage.url,
                        imageWidth = failedMessage.imgWidth.toString(),
                        imageHeight = failedMessage.imgHeight.toString(),
                        imagePath = failedMessage.path,
                    )

                    is ChatMessage.ImageAndTextMessage -> builder.createChatCompletionClient(
                        lifecycleOwner = lifecycleOwner,
                        conversationId = conversationId,
                        textType = "1",
                        contentType = "4",
                        content = "<img-start>" + failedMessage.url + "<img_end>" + failedMessage.content,
                        imageWidth = failedMessage.imgWidth.toString(),
                        imageHeight = failedMessage.imgHeight.toString(),
                        imagePath = failedMessage.path,
                    )

                    else -> null
                }
            }
        }

        // 清空消息历史
        object ClearHistory : ChatAction()

        data class OnAudioClicked(
            val item: ChatMessage, val position: Int
        ) : ChatAction()


        object Close : ChatAction() {
            // 用户主动关闭页面

        }

        object StartNewConversation : ChatAction() {

        }

        data class AiChatRetract(
            val item: ChatMessage,
        ) : ChatAction()

        object Dismiss : ChatAction()

        object Back : ChatAction()

        data class AiRewrite(
            val item: ChatMessage, val content: String
        ) : ChatAction()


        data class AiChatBacktrack(
            val item: ChatMessage,
        ) : ChatAction()

        data class AddMemory(
            val item: ChatMessage,
        ) : ChatAction()


        data class AiReSay(
            val item: ChatMessage,
        ) : ChatAction()
    }

    // 聊天状态定义
    data class State(
        val messages: List<ChatMessage> = emptyList(),
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val isLoadingMessage: Boolean = false,
        val scrollToEnd: Boolean = false,
        val error: String? = null,
        val code: String? = null,
        val imageInputData: UpdateImageApi.Bean? = null,
        val aiReplyForecastData: AiReplyForecastApi.Bean? = null,
        val aiReSayData: AiReSayApi.Bean? = null,
        val aiInfoData: AiInfoApi.Bean? = null,
    )


    sealed class ChatEffect {
        data class MessageSent(val message: ChatMessage) : ChatEffect()

        data class ScrollToEnd(val isScrollToEnd: Boolean) : ChatEffect()

        data class ShowError(val message: String) : ChatEffect()

        data class ShowDialog(val isShow: Boolean) : ChatEffect()
    }
}
