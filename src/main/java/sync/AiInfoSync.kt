package sync

/**
 * Whether the AI character's info still waits to be shown: the chat screen clears the flag once
 * the info has reached it.
 */
object AiInfoSync {

    @Volatile
    private var pending = false

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun isPending(): Boolean = pending
}
