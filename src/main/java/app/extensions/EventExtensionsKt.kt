/*
 * Lets callers look up an EventHost's dispatch for a target through an extension call.
 */
package app.extensions

/**
 * Passes findDispatch's result through unchanged, including null.
 */
fun EventHost.resolveEvent(target: EventTarget): EventHost.EventDispatch? {
    return findDispatch(target)
}
