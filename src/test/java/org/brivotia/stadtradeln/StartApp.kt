/*
 * start drives the launch by hand: the main looper is advanced past the logo delay, and the intent
 * taken from the StartupActivity shadow becomes MainActivity's launch intent. show is the one
 * output point; it prints what the recursive texts walk finds, and it draws a PNG only when
 * NATIVE_GRAPHICS is true. Runner sets the graphics property while its constructor argument is
 * evaluated, so the property exists before RobolectricTestRunner's constructor runs.
 */
package org.brivotia.stadtradeln

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The start command of the README, not a test (surefire runs it only by name): the host's part of
 * starting the app from its launcher. Starts StartupActivity as the launcher does, lets the logo
 * time pass, follows the started intent into MainActivity, opens each bottom-navigation page and
 * prints what each screen shows; a PNG of each screen goes to target/screens/ where Robolectric
 * can draw.
 */
@RunWith(StartApp.Runner::class)
@Config(qualifiers = "w400dp-h760dp")
class StartApp : AppTest() {

    /**
     * Draws with Robolectric's native graphics where it has them (not on Linux Arm); elsewhere
     * only the texts are printed.
     */
    class Runner(testClass: Class<*>) : SrTestRunner(testClass.also {
        if (NATIVE_GRAPHICS) System.setProperty("robolectric.graphicsMode", "NATIVE")
    })

    companion object {
        // True everywhere except Linux on an architecture other than amd64 or x86_64. For example,
        // Linux on aarch64 gives false, while macOS gives true on any architecture.
        val NATIVE_GRAPHICS = !(System.getProperty("os.name").startsWith("Linux") &&
            System.getProperty("os.arch") !in setOf("amd64", "x86_64"))
    }

    @Test
    fun start() {
        val startup = Robolectric.buildActivity(StartupActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        show("StartupActivity (logo)", startup.get())
        // Runs every message due within 2.5 s of looper time, which is past the two seconds after
        // which StartTest expects MainActivity to be started.
        ShadowLooper.idleMainLooper(2_500, java.util.concurrent.TimeUnit.MILLISECONDS)
        // nextStartedActivity is null when nothing was started, and the safe calls then print
        // null.
        val next = shadowOf(startup.get()).nextStartedActivity
        println("StartupActivity finishing: ${startup.get().isFinishing}; started: ${next?.component?.className}")

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val nav = main.get().findViewById<BottomNavigationView>(R.id.bottom_nav)
        for (i in 0 until nav.menu.size()) {
            val item = nav.menu.getItem(i)
            nav.selectedItemId = item.itemId
            idle()
            // The extra 500 ms of looper time lets delayed posts from the page switch run before
            // the screen is read.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            show("MainActivity page '${item.title}'", main.get())

        }
        // Takes MainActivity through pause, stop and destroy, so the test ends with the activity
        // torn down.
        main.pause().stop().destroy()
    }

    private fun show(title: String, activity: Activity) {
        val root = activity.window.decorView
        idle()
        println("=== $title")
        texts(root).forEach { println("  $it") }
        if (!NATIVE_GRAPHICS) return
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if the width
        // or height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Each run of characters other than ASCII letters and digits becomes one underscore. For
        // example, "MainActivity page 'Map'" gives MainActivity_page_Map_.png.
        val file = File("target/screens/${title.replace(Regex("[^A-Za-z0-9]+"), "_")}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: ${file.path})")
    }

    /**
     * Collects texts depth-first in child order. A view that is not shown, or that has no visible
     * rectangle on screen, is skipped together with all its children.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        // A TextView, including subclasses such as Button, yields at most one entry, and none when
        // its text is null or blank.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
