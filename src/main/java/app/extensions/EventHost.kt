package app.extensions

/** A target that an [EventHost] can resolve to a dispatch. */
interface EventTarget

/** Something that finds the dispatch for an event target. */
interface EventHost {
    /** The dispatch found for one target. */
    interface EventDispatch

    fun findDispatch(target: EventTarget): EventDispatch?
}
