/*
 * Stores a MessageManager in a Room column as a JSON string and turns that string back into the
 * matching subclass. Writing uses the shared singleton Gson. Reading uses a separate Gson whose
 * deserializer picks the subclass from the JSON "type" field. A null value in either direction
 * stays null.
 */
package com.melnenix.liveai.db.converters

import androidx.room.TypeConverter
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.hjq.gson.factory.GsonFactory
import java.lang.reflect.Type

// 制作转换器
class MessageManagerConverter {
    /**
     * 生成 GSON
     */
    private val gson by lazy {
        // Built once, on the first read. The adapter is registered for the exact MessageManager
        // type only, so the context.deserialize calls for concrete subclasses below use plain
        // reflection and do not recurse back into this deserializer.
        GsonFactory.newGsonBuilder()
            .registerTypeAdapter(
                MessageManager::class.java,
                object : JsonDeserializer<MessageManager?> {
                    override fun deserialize(
                        json: JsonElement,
                        typeOfT: Type,
                        context: JsonDeserializationContext
                    ): MessageManager? = try {
                        // If the JSON is not an object or has no "type" field, this line throws,
                        // and the catch below returns null.
                        val type = json.asJsonObject["type"].asString
                        // 未识别的类型按图文语音处理
                        when (type) {
                            "imageAndText" -> context.deserialize<MessageManager.ImageAndTextManager>(
                                json,
                                MessageManager.ImageAndTextManager::class.java
                            )
                            "image" -> context.deserialize<MessageManager.ImageManager>(
                                json,
                                MessageManager.ImageManager::class.java
                            )
                            "text" -> context.deserialize<MessageManager.TextManager>(
                                json,
                                MessageManager.TextManager::class.java
                            )
                            "voice" -> context.deserialize<MessageManager.VoiceManager>(
                                json,
                                MessageManager.VoiceManager::class.java
                            )
                            else -> context.deserialize<MessageManager.AudioAndTextManager>(
                                json,
                                MessageManager.AudioAndTextManager::class.java
                            )
                        }
                    } catch (e: Exception) {
                        // Any parse or field error gives null instead of throwing, so one bad row
                        // reads back as a null message.
                        null
                    }
                })
            .create()
    }

    /**
     * 转换入数据库
     */
    @TypeConverter
    fun fromMessageManager(entity: MessageManager?): String? =
        entity?.let { GsonFactory.getSingletonGson().toJson(it) }

    /**
     * 转换出数据库
     */
    @TypeConverter
    fun toMessageManager(
        jsonContent: String?
    ): MessageManager? = jsonContent?.let { gson.fromJson(it, MessageManager::class.java) }
}
