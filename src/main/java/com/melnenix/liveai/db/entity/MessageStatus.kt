package com.melnenix.liveai.db.entity

/**
 * Delivery state of a chat message, stored by name in chat_messages.status.
 */
enum class MessageStatus {
    PENDING, SENT, FAILED, RETRYING, DELIVERED, READ, STREAMING
}
