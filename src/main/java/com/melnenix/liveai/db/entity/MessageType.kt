package com.melnenix.liveai.db.entity

/**
 * Kind of a chat message. Stored by name in chat_messages.type; ChatAdapter uses the ordinal as
 * the view type, so the order must not change.
 */
enum class MessageType {
    TEXT, IMAGE, AUDIO, NOTICE, INTRODUCTION, AUDIO_AND_TEXT, TIPS, IMAGE_AND_TEXT
}
