package com.melnenix.liveai.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.melnenix.liveai.AppTestBase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shared steps of the start and sign-in tests: letting delayed steps run, and the screens opened. */
abstract class StartTestBase : AppTestBase() {

    val app get() = RuntimeEnvironment.getApplication()

    private val opened = mutableListOf<Intent>()

    /** Like [waitUntil], but the main looper's clock moves on too, so the app's delayed steps come due. */
    fun settle(condition: () -> Boolean) = waitUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    /** The last intent that started [screen] in this test, or null. */
    fun opened(screen: Class<out Activity>): Intent? {
        generateSequence { shadowOf(app).nextStartedActivity }.toCollection(opened)
        return opened.lastOrNull { it.component?.className == screen.name }
    }

    /** The text of the last toast shown (the app's toasts carry their own view). */
    fun lastToast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowToast.getLatestToast() ?: return null
        return ShadowToast.getTextOfLatestToast() ?: texts(toast.view!!).firstOrNull()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
}
