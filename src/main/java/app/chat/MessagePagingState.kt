package app.chat

/**
 * 分页状态数据类
 */
data class MessagePagingState(
    val currentPage: Int = 0,
    val lastMessageId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val hasMore: Boolean = true
)
