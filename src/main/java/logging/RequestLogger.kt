/*
 * Logs each request's method, url and header names, but not header values.
 */
package logging

import log.LogManager
import okhttp3.Request

/**
 * Logs outgoing requests through [LogManager].
 */
object RequestLogger {

    fun logRequest(request: Request) {
        LogManager.print("Request", "${request.method} ${request.url} headers=${request.headers.names()}")
    }
}
