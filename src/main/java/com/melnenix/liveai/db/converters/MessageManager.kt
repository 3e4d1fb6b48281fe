package com.melnenix.liveai.db.converters

// 消息管理者
sealed class MessageManager(
    open val type: String = "text",
) {
    // 图片
    data class ImageManager(
        val url: String,
        val path: String,
        val imgWidth: Int = 0,
        val imgHeight: Int = 0
    ) : MessageManager("image")

    // 语音
    data class VoiceManager(
        val duration: Int,
        val format: String
    ) : MessageManager("voice")

    // 文本
    data class TextManager(
        val extra: String
    ) : MessageManager()

    // 图文混排
    data class ImageAndTextManager(
        val url: String,
        val path: String,
        val content: String,
        val imgWidth: Int = 0,
        val imgHeight: Int = 0,
    ) : MessageManager("imageAndText")

    /**
     * Any stored type other than "image", "imageAndText", "text" or "voice" is read back as this
     * class.
     */
    data class AudioAndTextManager(
        val readContent: String,
        val expectedReadTime: String,
    ) : MessageManager("audioAndText")
}
