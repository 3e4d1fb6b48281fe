package com.melnenix.liveai

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.melnenix.liveai.ui.activity.SplashActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start command: the app starts from its launcher against the stand-in server and
 * follows the start to its first screen (the splash with the privacy dialog of a first run); the
 * texts it shows are printed and a screenshot is saved as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStartTest : AppTestBase() {

    @Test
    fun startsFromTheLauncherToTheFirstScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()

        val shown = texts(splash) + texts(dialog.window!!.decorView)
        println("First screen: ${splash.javaClass.simpleName} with ${dialog.javaClass.simpleName}")
        shown.forEach { println("  $it") }
        assertTrue(shown.contains("同意并继续"))

        val screen = splash.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        canvas.drawColor(Color.argb(96, 0, 0, 0))
        val sheet = dialog.window!!.decorView
        canvas.translate((screen.width - sheet.width) / 2f, (screen.height - sheet.height) / 2f)
        sheet.draw(canvas)
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
