package extension

/**
 * Null-safe number helpers.
 */
object NumberUtils {

    fun orZero(value: Int?): Int = value ?: 0
}
