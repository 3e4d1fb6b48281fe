/*
 * Builds ChatMessage entities for each message kind, and the server-sent-event clients that
 * request AI replies. Every message builder stamps the current wall-clock time and puts its main
 * string in content. When there is a second string, it goes in contentExt. The two image builders
 * also attach a MessageManager carrying the local path and a sampled size, but only when a local
 * path is given. The three client builders share one pattern: nullable arguments become form
 * fields, with null sent as an empty string, and are paired with the configured server host and a
 * fixed endpoint. The class holds no state, so its methods can be called in any order.
 */
package app.chat

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.hjq.http.EasyConfig
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.sse.EnhancedLifecycleAwareSSEClient
import com.melnenix.liveai.util.ImageUtils
import com.melnenix.liveai.db.entity.ChatMessage
import com.melnenix.liveai.db.entity.MessageType

class MessageFactory {

    fun createTextMessage(conversationId: String, text: String): ChatMessage {
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.TEXT,
            content = text,
            timestamp = System.currentTimeMillis()
        )
    }

    fun createNoticeMessage(conversationId: String, text: String): ChatMessage {
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.NOTICE,
            content = text,
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * The button label travels in contentExt, leaving content for the tip text itself.
     */
    fun createTipsMessage(
        conversationId: String,
        text: String,
        textBtn: String
    ): ChatMessage {
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.TIPS,
            content = text,
            contentExt = textBtn,
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * The nickname goes in contentExt so the introduction text stays in content.
     */
    fun createIntroductionMessage(
        conversationId: String,
        text: String,
        nickname: String
    ): ChatMessage {
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.INTRODUCTION,
            content = text,
            contentExt = nickname,
            timestamp = System.currentTimeMillis()
        )
    }


    /**
     * content holds the remote URL in both branches; the local path, when present, is reachable
     * only through the attached manager.
     */
    fun createImageMessage(
        conversationId: String,
        imagePath: String,
        imageUrl: String
    ): ChatMessage {
        // With no local file there is nothing to measure, so the message is returned without a
        // MessageManager and ImageUtils is never called.
        if (TextUtils.isEmpty(imagePath)) {
            return ChatMessage(
                conversationId = conversationId,
                type = MessageType.IMAGE,
                content = imageUrl,
                timestamp = System.currentTimeMillis()
            )
        }
        // The first two entries of the sampled-size array are handed to the manager, in that
        // order, after the URL and path.
        val imageSize = ImageUtils.getSampledSize(imagePath)
        val content = MessageManager.ImageManager(imageUrl, imagePath, imageSize[0], imageSize[1])
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.IMAGE,
            content = imageUrl,
            timestamp = System.currentTimeMillis(),
            messageManager = content
        )
    }

    fun createImageAndTextMessage(
        conversationId: String,
        imagePath: String,
        imageUrl: String,
        content: String
    ): ChatMessage {
        // Same split as the plain image case: an empty local path skips sizing and the manager,
        // but the caption is still kept in contentExt.
        if (TextUtils.isEmpty(imagePath)) {
            return ChatMessage(
                conversationId = conversationId,
                type = MessageType.IMAGE_AND_TEXT,
                content = imageUrl,
                contentExt = content,
                timestamp = System.currentTimeMillis()
            )
        }
        val imageSize = ImageUtils.getSampledSize(imagePath)
        val manager =
            MessageManager.ImageAndTextManager(
                imageUrl,
                imagePath,
                content,
                imageSize[0],
                imageSize[1]
            )
        // The caption is stored twice, in contentExt and inside the manager, so either can be read
        // back.
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.IMAGE_AND_TEXT,
            content = imageUrl,
            contentExt = content,
            timestamp = System.currentTimeMillis(),
            messageManager = manager
        )
    }

    /**
     * Uses the same layout as the plain text message; only the AUDIO_AND_TEXT type tells it apart.
     */
    fun createAudioTextMessage(conversationId: String, text: String): ChatMessage {
        return ChatMessage(
            conversationId = conversationId,
            type = MessageType.AUDIO_AND_TEXT,
            content = text,
            timestamp = System.currentTimeMillis()
        )
    }


    /** 创建对话补全请求 */
    fun createChatCompletionClient(
        lifecycleOwner: LifecycleOwner,
        aiId: String?,
        source: String?,
        type: String?,
        msgContent: String?,
        width: String? = null,
        height: String? = null,
        localPath: String? = null,
    ): EnhancedLifecycleAwareSSEClient {
        // Every field is always sent, with a null argument becoming an empty value. For example, a
        // call that leaves width, height and localPath at their null defaults still posts width=,
        // height= and local_path= with nothing after them.
        val requestBody = EnhancedLifecycleAwareSSEClient.createFormBody(
            "ai_id" to (aiId ?: ""),
            "source" to (source ?: ""),
            "type" to (type ?: ""),
            "msg_content" to (msgContent ?: ""),
            "width" to (width ?: ""),
            "height" to (height ?: ""),
            "local_path" to (localPath ?: ""),
        )
        // The base URL is read from the global EasyConfig at call time, so a host changed there
        // affects only clients built afterwards.
        return EnhancedLifecycleAwareSSEClient(
            lifecycleOwner = lifecycleOwner,
            baseUrl = EasyConfig.getInstance().server.host,
            endpoint = "chat/completions",
            requestBody = requestBody
        )
    }

    /**
     * 继续聊天
     */
    fun createContinueChatClient(
        lifecycleOwner: LifecycleOwner,
        aiId: String?
    ): EnhancedLifecycleAwareSSEClient {
        // Only the ai_id field is sent, with null turned into an empty string.
        val requestBody = EnhancedLifecycleAwareSSEClient.createFormBody(
            "ai_id" to (aiId ?: ""),
        )
        return EnhancedLifecycleAwareSSEClient(
            lifecycleOwner = lifecycleOwner,
            baseUrl = EasyConfig.getInstance().server.host,
            endpoint = "chat/continueChat",
            requestBody = requestBody
        )
    }

    /**
     * 重新流式输出结果
     */
    fun createResayStreamClient(
        lifecycleOwner: LifecycleOwner,
        aiId: String?,
        msgId: String?,
        msgType: String?,
    ): EnhancedLifecycleAwareSSEClient {
        // msg_id and msg_type are sent alongside ai_id to the resayStream endpoint, each null
        // becoming an empty string.
        val requestBody = EnhancedLifecycleAwareSSEClient.createFormBody(
            "ai_id" to (aiId ?: ""),
            "msg_id" to (msgId ?: ""),
            "msg_type" to (msgType ?: ""),
        )
        return EnhancedLifecycleAwareSSEClient(
            lifecycleOwner = lifecycleOwner,
            baseUrl = EasyConfig.getInstance().server.host,
            endpoint = "ai/resayStream",
            requestBody = requestBody
        )
    }
}
