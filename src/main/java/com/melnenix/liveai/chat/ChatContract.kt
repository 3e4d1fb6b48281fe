/*
 * Defines the chat screen's contract as three types: the sealed ChatAction for what the user asks
 * for, the ChatState data class for the snapshot the screen keeps, and the sealed ChatEffect for
 * one-off events. The send actions carry a conversation id and content. Given a MessageFactory,
 * they can turn themselves into two things: toSseRequest gives the ChatMessage entity, and
 * toSseClient, where one exists, gives the streaming client. Every client built here uses source
 * "1". The type is "1" for text, "2" for an image and "4" for an image with text. The other
 * actions only carry the message or position they concern.
 */
package com.melnenix.liveai.chat

import androidx.lifecycle.LifecycleOwner
import com.melnenix.liveai.http.api.AiInfoApi
import com.melnenix.liveai.http.api.AiReSayApi
import com.melnenix.liveai.http.api.AiReplyForecastApi
import com.melnenix.liveai.http.api.UpdateImageApi
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import app.chat.ChatMessage
import app.chat.MessageFactory
import com.melnenix.liveai.db.entity.ChatMessage as ChatMessageEntity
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

            /**
             * Only builds the message entity with createTextMessage and sends nothing; the client
             * that carries msgContent comes from toSseClient.
             */
            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                return builder.createTextMessage(conversationId, text)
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
                // Width, height and localPath are left to createChatCompletionClient's defaults
                // because a text message has no image, and the raw text goes out unchanged as
                // msgContent.
                return builder.createChatCompletionClient(
                    lifecycleOwner = lifecycleOwner,
                    aiId = conversationId,
                    source = "1",
                    type = "1",
                    msgContent = text,
                )
            }
        }

        // 发送语音和文本
        data class SendAudioAndText(
            val conversationId: String, val text: String
        ) : ChatAction() {


            /**
             * This action has no toSseClient, so the contract gives only the entity for it, built
             * from conversationId and text alone.
             */
            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                return builder.createAudioTextMessage(conversationId, text)
            }
        }


        /**
         * SendIntroduction, SendTips and SendNotice also offer only toSseRequest, so none of them
         * builds a streaming client here.
         */
        data class SendIntroduction(
            val conversationId: String, val text: String, val nickname: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                // nickname is passed after the text, in the order createIntroductionMessage takes
                // it.
                return builder.createIntroductionMessage(conversationId, text, nickname)
            }
        }

        data class SendTips(
            val conversationId: String, val text: String, val textBtn: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                // text and textBtn are handed to createTipsMessage in that order.
                return builder.createTipsMessage(conversationId, text, textBtn)
            }
        }


        data class SendNotice(
            val conversationId: String, val text: String
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                // A notice needs only the conversation and its text.
                return builder.createNoticeMessage(conversationId, text)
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


            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                // The entity gets the local imagePath and the remote imageUrl together, with
                // content as its text.
                return builder.createImageAndTextMessage(
                    conversationId,
                    imagePath,
                    imageUrl,
                    content
                )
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
                return builder.createChatCompletionClient(
                    lifecycleOwner = lifecycleOwner,
                    aiId = conversationId,
                    source = "1",
                    type = "4",
                    msgContent = "<img-start>" + imageUrl + "<img_end>" + content,
                    width = imageWidth,
                    height = imageHeight,
                    localPath = imagePath
                )
            }
        }

        /**
         * Has the same fields as SendImageAndText, without the text content.
         */
        data class SendImage(
            val conversationId: String,
            val imagePath: String,
            val imageUrl: String,
            val imageId: String,
        ) : ChatAction() {


            fun toSseRequest(builder: MessageFactory): ChatMessageEntity {
                // The entity is built from the path and the URL only, passed in the order
                // conversationId, imagePath, imageUrl.
                return builder.createImageMessage(
                    conversationId,
                    imagePath,
                    imageUrl,
                )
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
                // Width and height pass through as the caller gave them, null by default.
                // localPath keeps the on-device file next to the remote URL sent as msgContent.
                return builder.createChatCompletionClient(
                    lifecycleOwner = lifecycleOwner,
                    aiId = conversationId,
                    source = "1",
                    type = "2",
                    msgContent = imageUrl,
                    width = imageWidth,
                    height = imageHeight,
                    localPath = imagePath,
                )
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
                        aiId = conversationId,
                        source = "1",
                        type = "1",
                        msgContent = failedMessage.content,
                    )

                    is ChatMessage.ImageMessage -> builder.createChatCompletionClient(
                        lifecycleOwner = lifecycleOwner,
                        aiId = conversationId,
                        source = "1",
                        type = "2",
                        msgContent = failedMessage.url,
                        width = failedMessage.imgWidth.toString(),
                        height = failedMessage.imgHeight.toString(),
                        localPath = failedMessage.path,
                    )

                    is ChatMessage.ImageAndTextMessage -> builder.createChatCompletionClient(
                        lifecycleOwner = lifecycleOwner,
                        aiId = conversationId,
                        source = "1",
                        type = "4",
                        msgContent = "<img-start>" + failedMessage.url + "<img_end>" + failedMessage.content,
                        width = failedMessage.imgWidth.toString(),
                        height = failedMessage.imgHeight.toString(),
                        localPath = failedMessage.path,
                    )

                    else -> null
                }
            }
        }

        // 清空消息历史
        object ClearHistory : ChatAction()

        /**
         * Carries the tapped message together with its position in the list, and has no
         * MessageFactory helpers.
         */
        data class OnAudioClicked(
            val item: ChatMessage, val position: Int
        ) : ChatAction()


        /**
         * Close, StartNewConversation, Dismiss and Back are objects: they carry no data, and one
         * instance stands for every use.
         */
        object Close : ChatAction() {
            // 用户主动关闭页面

        }

        object StartNewConversation : ChatAction() {

        }

        /**
         * AiChatRetract, AiChatBacktrack, AddMemory and AiReSay each carry only the ChatMessage
         * they act on.
         */
        data class AiChatRetract(
            val item: ChatMessage,
        ) : ChatAction()

        object Dismiss : ChatAction()

        object Back : ChatAction()

        /**
         * AiRewrite is the one message action that also carries a string, content, next to the
         * message.
         */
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
    data class ChatState(
        val messages: List<ChatMessage> = emptyList(),
        val isLoading: Boolean = false,
        val isLoadingMore: Boolean = false,
        val isLoadingMessage: Boolean = false,
        val scrollToEnd: Boolean = false,
        val error: String? = null,
        val code: String? = null,
        val imageBean: UpdateImageApi.Bean? = null,
        val aiReplyForecastData: AiReplyForecastApi.Bean? = null,
        val aiReSayBean: AiReSayApi.Bean? = null,
        val aiInfoBean: AiInfoApi.Bean? = null,
        val isRefreshing: Boolean = false,
    ) {
        // The names the screen and the collectors read.
        val messageList get() = messages
        /**
         * Each alias is a getter with no backing field. It always returns its constructor
         * property's current value, so a copy() changes both names together.
         */
        val isLoadingFlag get() = isLoading
        val isLoadingMoreFlag get() = isLoadingMore
        val isLoadingMessageFlag get() = isLoadingMessage
        val isScrollToEndFlag get() = scrollToEnd
        val errorText get() = error
        val codeText get() = code
        /**
         * aiReplyForecastBean reads aiReplyForecastData. imageBean, aiReSayBean, aiInfoBean and
         * isRefreshing have no alias.
         */
        val aiReplyForecastBean get() = aiReplyForecastData
    }


    /**
     * Each effect is a data class holding one value, so two effects with equal values are equal.
     * ChatState, by contrast, keeps its fields until the next copy.
     */
    sealed class ChatEffect {
        data class MessageSent(val message: ChatMessage) : ChatEffect()

        /**
         * The flag travels with the event instead of staying set, as ChatState.scrollToEnd does.
         */
        data class ScrollToEnd(val isScrollToEnd: Boolean) : ChatEffect()

        /**
         * Unlike ChatState.error, the message here is never null.
         */
        data class ShowError(val message: String) : ChatEffect()

        /**
         * One effect covers both cases: isShow tells whether the dialog is to be shown or not.
         */
        data class ShowDialog(val isShow: Boolean) : ChatEffect()
    }
}
