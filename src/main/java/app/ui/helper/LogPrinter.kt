package app.ui.helper

import android.util.Log

/**
 * Debug-build printer of [log.LogManager]: writes each line to Logcat.
 */
class LogPrinter {

    fun print(tag: String, message: String) {
        Log.d(tag, message)
    }
}
