package analytics

import android.content.Context
import log.LogManager

/**
 * Start of the analytics service. The service itself is not part of this build: a plain
 * stand-in that records that analytics started and in which mode.
 */
object AnalyticsHelper {

    var isInitialized: Boolean = false
        private set
    var isDebug: Boolean = false
        private set

    fun init(context: Context, debug: Boolean) {
        isInitialized = true
        isDebug = debug
        LogManager.print("Analytics", "started for ${context.packageName}, debug=$debug")
    }
}
