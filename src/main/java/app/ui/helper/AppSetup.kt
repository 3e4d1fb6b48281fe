package app.ui.helper

import android.app.Application
import log.LogManager

/**
 * The app's own setup once the user has agreed to the privacy policy, before the crash,
 * analytics and push SDKs start.
 */
object AppSetup {

    /** Whether [init] has run in this process. */
    var isInitialized: Boolean = false
        private set

    fun init(application: Application) {
        if (isInitialized) return
        isInitialized = true
        LogManager.print("AppSetup", "SDKs start for ${application.packageName}")
    }
}
