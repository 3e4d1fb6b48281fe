package util

/**
 * A copy of this list that later changes to the source do not reach; the chat state holds its
 * messages in such copies.
 */
fun <T> List<T>.toImmutableList(): List<T> = toList()

/** The same as [toImmutableList]. */
fun <T> List<T>.toImmutable(): List<T> = toList()
