package listevent

/**
 * Scroll-state hook of the chat list; a state change needs no work beyond the list's own.
 */
object ListScrollEvents {

    fun onScrollStateChanged() {}
}
