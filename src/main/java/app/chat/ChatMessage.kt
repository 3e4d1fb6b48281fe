/*
 * Maps stored chat rows into the sealed UI message types, builds those rows from server history
 * records, and supplies preview text and image-tag parsing. buildEntity turns a
 * ChatGetRecordApi.Item into a database ChatMessage. It picks the type from messageType first and
 * then lets contentType override it. toMessage reads such a row back into one of the eight
 * subclasses, using the MessageManager attached to the row. The extract helpers split content of
 * the form <img-start>URL<img_end>text and are shared by buildEntity and both preview methods.
 * parseSseData decodes streamed SSE payloads with the shared Gson instance.
 */
package app.chat

import com.hjq.gson.factory.GsonFactory
import com.melnenix.liveai.db.converters.MessageManager
import com.melnenix.liveai.http.api.ChatGetRecordApi
import com.melnenix.liveai.sse.SSEData
import com.melnenix.liveai.util.StringSigner
import extensions.toIntOrDefault
import com.melnenix.liveai.db.entity.MessageStatus
import com.melnenix.liveai.db.entity.MessageType
import java.util.UUID

/**
 * Subclasses override the open fields they carry. isSelf, isMultiSelect and selectText are never
 * overridden, so they keep the base defaults. Because they sit outside each data class's primary
 * constructor, they take no part in equals, hashCode or copy.
 */
sealed class ChatMessage(
    val type: MessageType,
    val isSelf: Boolean = false,
    open val timestamp: Long = 0L,
    open val id: String = "",
    open val msgId: String = "",
    open val source: String = "",
    open val isMultiSelectMode: Boolean = false,
    open var isMultiSelect: Boolean = false,
    var selectText: String = "",
    open val content: String = "",
    open val hasMore: Boolean = true,
    open val status: MessageStatus = MessageStatus.PENDING
) {
    /**
     * hasMore defaults to true here as in the base, and every toMessage branch passes the row's
     * own value.
     */
    data class TextMessage(
        override val id: String,
        override val content: String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val msgId: String = "",
        override val isMultiSelectMode: Boolean = false,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.TEXT
    )

    /**
     * url comes from the row's content column, while path and pixel size come from an ImageManager
     * when the row has one.
     */
    data class ImageMessage(
        override val id: String,
        val url: String,
        val path: String,
        override val timestamp: Long,
        val imgWidth: Int,
        val imgHeight: Int,
        override val status: MessageStatus,
        override val msgId: String = "",
        override val isMultiSelectMode: Boolean = false,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.IMAGE
    )

    /**
     * toMessage always builds this with duration 0; only a direct constructor call can set another
     * value.
     */
    data class AudioMessage(
        override val id: String,
        val audioUrl: String,
        val duration: Int,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val isMultiSelectMode: Boolean = false,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.AUDIO
    )

    /**
     * No msgId field is carried, so the base default empty string applies.
     */
    data class NoticeMessage(
        override val id: String,
        override val content: String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.NOTICE
    )

    /**
     * toMessage fills nikeName from the row's contentExt column, where buildEntity stores the
     * record's nickName.
     */
    data class IntroductionMessage(
        override val id: String,
        override val content: String,
        val nikeName: String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.INTRODUCTION
    )

    /**
     * toMessage never sets isLatestAiReply, isLoadingSound or isPlaying, so they stay false unless
     * a caller copies them in.
     */
    data class AudioAndTextMessage(
        override val id: String,
        override val content: String,
        val audioUrl: String,
        val duration: Int,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val msgId: String = "",
        override val source: String = "",
        val readContent: String = "",
        val isLatestAiReply: Boolean = false,
        val isLoadingSound: Boolean = false,
        val isPlaying: Boolean = false,
        override val isMultiSelectMode: Boolean = false,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.AUDIO_AND_TEXT
    )

    /**
     * content here holds the text that followed the image tags, not the URL, which sits in url.
     */
    data class ImageAndTextMessage(
        override val id: String,
        val url: String,
        val path: String,
        override val timestamp: Long,
        override val content: String,
        val imgWidth: Int,
        val imgHeight: Int,
        override val status: MessageStatus,
        override val msgId: String = "",
        override val isMultiSelectMode: Boolean = false,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.IMAGE_AND_TEXT
    )

    /**
     * contentBtn is filled from contentExt, where buildEntity stores the record's contentBtn.
     */
    data class TipsMessage(
        override val id: String,
        override val content: String,
        val contentBtn: String,
        override val timestamp: Long,
        override val status: MessageStatus,
        override val hasMore: Boolean = true
    ) : ChatMessage(
        type = MessageType.TIPS
    )

    /**
     * factory returns the companion itself. fromEntity, toAppMessage and create all delegate to
     * toMessage, and parse delegates to parseSseData, so behaviour changes in one place.
     */
    companion object Factory {
        // The lazy group stops at the first <img_end>, so "<img-start>a.png<img_end> hi" gives
        // "a.png". The tags must use these exact spellings, a hyphen in the opening tag and an
        // underscore in the closing one, or the result is null.
        fun extractImageUrl(inputString: String): String? {
            // 定义正则表达式
            val regex = """<img-start>(.*?)<img_end>""".toRegex()

            // 搜索匹配的部分
            val matchResult = regex.find(inputString)

            // 返回图片链接或 null
            return matchResult?.groupValues?.get(1)
        }

        // Takes everything after the first <img_end>, across newlines, and trims it.
        // "<img-start>a.png<img_end>\n hi " gives "hi", while input with no tag pair gives null
        // rather than the whole string.
        fun extractTextAfterImage(input: String): String? {
            // 定义正则表达式匹配 <img_end> 之后的部分
            val regex = """<img-start>.*?<img_end>([\s\S]*)""".toRegex(RegexOption.DOT_MATCHES_ALL)

            // 搜索匹配的部分
            val matchResult = regex.find(input)

            // 返回结果或 null
            return matchResult?.groupValues?.getOrNull(1)?.trim()
        }

        // The when has no else branch, so a new MessageType value will not compile until a branch
        // is added here.
        fun toMessage(entity: com.melnenix.liveai.db.entity.ChatMessage): ChatMessage {
            val messageManager = entity.messageManager
            return when (entity.type) {
                MessageType.TEXT -> {
                    TextMessage(
                        id = entity.id,
                        content = entity.content,
                        timestamp = entity.timestamp,
                        status = entity.status,
                        msgId = entity.msgId,
                        hasMore = entity.hasMore
                    )
                }

                MessageType.NOTICE -> {
                    NoticeMessage(
                        id = entity.id,
                        content = entity.content,
                        timestamp = entity.timestamp,
                        status = entity.status,
                        hasMore = entity.hasMore
                    )
                }

                MessageType.TIPS -> {
                    TipsMessage(
                        id = entity.id,
                        content = entity.content,
                        contentBtn = entity.contentExt,
                        timestamp = entity.timestamp,
                        status = entity.status,
                        hasMore = entity.hasMore
                    )
                }

                MessageType.INTRODUCTION -> {
                    return IntroductionMessage(
                        id = entity.id,
                        content = entity.content,
                        nikeName = entity.contentExt,
                        timestamp = entity.timestamp,
                        status = entity.status,
                        hasMore = entity.hasMore
                    )
                }

                // Each manager field is read through a safe cast. A row with no manager, or a
                // manager of another kind, yields path "" and size 0 by 0 instead of failing.
                MessageType.IMAGE -> {
                    return ImageMessage(
                        id = entity.id,
                        url = entity.content,
                        path = (messageManager as? MessageManager.ImageManager)?.path ?: "",
                        timestamp = entity.timestamp,
                        imgWidth = (messageManager as? MessageManager.ImageManager)?.imgWidth ?: 0,
                        imgHeight = (messageManager as? MessageManager.ImageManager)?.imgHeight ?: 0,
                        status = entity.status,
                        msgId = entity.msgId,
                        hasMore = entity.hasMore
                    )
                }

                // The text prefers the manager's copy and falls back to contentExt when the
                // manager is missing or of another kind.
                MessageType.IMAGE_AND_TEXT -> {
                    return ImageAndTextMessage(
                        id = entity.id,
                        url = entity.content,
                        path = (messageManager as? MessageManager.ImageAndTextManager)?.path ?: "",
                        timestamp = entity.timestamp,
                        content = (messageManager as? MessageManager.ImageAndTextManager)?.content
                            ?: entity.contentExt,
                        imgWidth = (messageManager as? MessageManager.ImageAndTextManager)?.imgWidth
                            ?: 0,
                        imgHeight = (messageManager as? MessageManager.ImageAndTextManager)?.imgHeight
                            ?: 0,
                        status = entity.status,
                        msgId = entity.msgId,
                        hasMore = entity.hasMore
                    )
                }

                MessageType.AUDIO -> {
                    return AudioMessage(
                        id = entity.id,
                        audioUrl = entity.content,
                        duration = 0,
                        timestamp = entity.timestamp,
                        status = entity.status,
                        hasMore = entity.hasMore
                    )
                }

                // duration comes from expectedReadTime, which buildEntity stores as a string,
                // converted through toIntOrDefault.
                MessageType.AUDIO_AND_TEXT -> {
                    val audioAndTextManager =
                        (messageManager as? MessageManager.AudioAndTextManager)
                    return AudioAndTextMessage(
                        id = entity.id,
                        content = entity.content,
                        audioUrl = entity.content,
                        duration = audioAndTextManager?.expectedReadTime.toIntOrDefault(),
                        timestamp = entity.timestamp,
                        status = entity.status,
                        msgId = entity.msgId,
                        source = entity.source,
                        readContent = audioAndTextManager?.readContent ?: "",
                        hasMore = entity.hasMore
                    )
                }
            }
        }

        // IMAGE_AND_TEXT previews show "[图片]" plus the text after the image tags, or the message's
        // own content when the tags are absent.
        fun getPreview(message: ChatMessage): String {
            // Only the listed types are rewritten; NOTICE, TIPS, INTRODUCTION and AUDIO_AND_TEXT
            // show their content unchanged.
            return when (message.type) {
                MessageType.TEXT -> message.content
                MessageType.IMAGE -> "[图片]"
                MessageType.AUDIO -> "[语音]"
                // Content "<img-start>a.png<img_end>hello" gives "[图片]hello"; content without the
                // tags gives "[图片]" followed by the whole content.
                MessageType.IMAGE_AND_TEXT -> {
                    "[图片]${extractTextAfterImage(message.content) ?: message.content}"
                }

                else -> message.content
            }
        }

        // Works on the database row and branches on the type argument rather than message.type, so
        // a caller may preview a row as a different type.
        fun getPreviewForType(
            type: MessageType,
            message: com.melnenix.liveai.db.entity.ChatMessage
        ): String {
            return when (type) {
                MessageType.TEXT -> message.content
                MessageType.IMAGE -> "[图片]"
                MessageType.AUDIO -> "[语音]"
                // A row built by buildEntity holds only the URL in content, so the tag search
                // usually fails. The text then comes from the ImageAndTextManager, and after that
                // from contentExt.
                MessageType.IMAGE_AND_TEXT -> {
                    "[图片]${extractTextAfterImage(message.content)
                        ?: (message.messageManager as? MessageManager.ImageAndTextManager)?.content
                        ?: message.contentExt}"
                }

                else -> message.content
            }
        }

        /** The names the chat files call these under. */
        val factory: Factory get() = this

        fun fromEntity(entity: com.melnenix.liveai.db.entity.ChatMessage): ChatMessage = toMessage(entity)

        fun toAppMessage(entity: com.melnenix.liveai.db.entity.ChatMessage): ChatMessage = toMessage(entity)

        fun create(entity: com.melnenix.liveai.db.entity.ChatMessage): ChatMessage = toMessage(entity)

        fun parse(data: String): SSEData = parseSseData(data)

        /** The text the copy menu takes when nothing is selected: the whole message. */
        fun defaultSelectText(message: ChatMessage): String = message.content

        // Gson throws on malformed JSON, and that exception reaches callers of parse and
        // parseSseData unchanged.
        fun parseSseData(data: String): SSEData = GsonFactory.getSingletonGson().fromJson(data,
            SSEData::class.java)

        // page is stored as cachedPage. A non-null messageItem keeps that row's id, so a reloaded
        // record overwrites the existing row instead of adding one.
        fun buildEntity(
            entity : ChatGetRecordApi.Item?,
            page : Int,
            conversationId : String,
            messageItem : com.melnenix.liveai.db.entity.ChatMessage? = null
        ): com.melnenix.liveai.db.entity.ChatMessage {
            // 生成唯一的消息id
            val msgId = UUID.randomUUID().toString()
            // 消息类型
            var type: MessageType = MessageType.TEXT
            // 内容
            var content: String? = ""
            // 扩展内容
            var contentExt: String? = ""
            // 消息管理器
            var messageManager: MessageManager? = null

            // A null entity falls into the else branch and gives an empty TEXT row; messageType
            // "1" also stays TEXT, since type keeps its initial value.
            when (entity?.messageType) {
                "6" -> {
                    type = MessageType.TIPS
                    content = entity?.content
                    contentExt = entity?.contentBtn
                }

                "5" -> {
                    type = MessageType.NOTICE
                    content = entity?.content
                    contentExt = ""
                }

                "3" -> {
                    type = MessageType.INTRODUCTION
                    content = entity?.content
                    contentExt = entity?.nickName
                }

                "2", "4" -> {
                    // Types "2" and "4" both become AUDIO_AND_TEXT. The manager holds readContent
                    // and expectedReadTime, each defaulting to an empty string.
                    type = MessageType.AUDIO_AND_TEXT
                    content = entity?.content
                    messageManager = MessageManager.AudioAndTextManager(
                        entity?.readContent ?: "",
                        entity?.expectedReadTime ?: ""
                    )
                    contentExt = ""
                }

                "1" -> {
                    content = entity?.content
                    contentExt = ""
                }

                else -> {
                    content = ""
                    contentExt = ""
                    messageManager = null
                }
            }

            // contentType is checked after messageType and wins. For example, messageType "2" with
            // contentType "2" ends as IMAGE, and the ImageManager replaces the audio manager.
            val registerFileAsText = entity?.contentType

            when (registerFileAsText) {
                "2" -> {
                    // The ImageManager receives the record's raw content, not a tag-extracted URL;
                    // the UI url is later read from the row's content column.
                    type = MessageType.IMAGE
                    messageManager = MessageManager.ImageManager(
                        entity?.content ?: "",
                        entity?.url ?: "",
                        entity?.imgWidth.toIntOrDefault(),
                        entity?.imgHeight.toIntOrDefault()
                    )
                }

                "4" -> {
                    type = MessageType.IMAGE_AND_TEXT
                    // For "<img-start>a.png<img_end>hi", the row's content becomes "a.png" and
                    // "hi" goes into the manager. With no tags, content becomes null and is stored
                    // as "".
                    content = extractImageUrl(entity?.content ?: "")
                    // toMessage later reads this manager's path, content and size back through a
                    // safe cast.
                    messageManager = MessageManager.ImageAndTextManager(
                        content ?: "",
                        entity?.url ?: "",
                        extractTextAfterImage(entity?.content ?: "") ?: "",
                        entity?.imgWidth.toIntOrDefault(),
                        entity?.imgHeight.toIntOrDefault()
                    )
                }
            }

            // 生成时间戳
            val timestamp = if ((entity?.createTime ?: 0L) <= 0L) {
                // createTime is multiplied by 1000 to give milliseconds, so 1700 becomes 1700000.
                // A missing, zero or negative value falls back to the current time.
                System.currentTimeMillis()
            } else {
                (entity?.createTime ?: 0L) * 1000L
            }
            // Without a usable server msgId, the id is a digest of content, contentType,
            // messageType and conversationId, so the same record fetched again maps to the same
            // id. The random UUID is used only if the digest returns null.
            val id = if (entity?.msgId.isNullOrEmpty() || entity?.msgId == "0") {
                if (entity?.messageType == "3") {
                    // Introduction ids leave content out, so an introduction whose text changes
                    // keeps one id per conversation and contentType.
                    StringSigner.instance.digest("introduction" + entity?.contentType + entity?.messageType + conversationId) ?: msgId
                } else {
                    StringSigner.instance.digest("${entity?.content}${entity?.contentType}${entity?.messageType}$conversationId") ?: msgId
                }
            } else {
                entity?.msgId ?: msgId
            }

            // msgId stores the server value as received, or empty when absent, even when id was
            // derived from a digest.
            return com.melnenix.liveai.db.entity.ChatMessage(
                id = messageItem?.id ?: id,
                conversationId = conversationId,
                // 消息类型 ID
                type = type,
                content = content ?: "",
                contentExt = contentExt ?: "",
                // 日期
                timestamp = timestamp,
                messageManager = messageManager,
                status = MessageStatus.SENT,
                cachedPage = page,
                msgId = entity?.msgId ?: "",
                role = entity?.preview ?: "",
                source = entity?.suggested ?: "",
                messageCustomExtension = entity?.contentType ?: "",
                serviceMsgType = entity?.messageType ?: "",
            )
        }
    }
}
