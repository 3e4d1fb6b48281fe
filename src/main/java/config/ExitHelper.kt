package config

import android.os.SystemClock

/**
 * Double back to exit: [canExit] is true only for a second press within [INTERVAL_MS] of the
 * first.
 */
object ExitHelper {

    const val INTERVAL_MS = 2000L

    private var lastPressTime = 0L

    fun canExit(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val exit = lastPressTime != 0L && now - lastPressTime <= INTERVAL_MS
        lastPressTime = if (exit) 0L else now
        return exit
    }
}
