/*
 * Walks the app's start chain under Robolectric, from FastActivity to SplashActivity to
 * MainActivity. Each screen is built from the intent its predecessor asked to start. Then the test
 * checks the main screen's views and saves a rendering of it.
 */
package com.jalrivio.pro

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.jalrivio.pro.ui.FastActivity
import com.jalrivio.pro.ui.MainActivity
import com.jalrivio.pro.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * Native graphics mode lets the decor view be drawn into a real bitmap.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
class StartTest {

    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After
    fun tearDown() = Harness.resetApp()

    /**
     * The launcher opens the splash, the splash opens the main screen, which shows its views; a
     * picture of it goes to target/main-screen.png.
     */
    @Test
    fun launcherReachesTheMainScreen() {
        val fast = Robolectric.buildActivity(FastActivity::class.java).setup().get()
        // Robolectric only records the started intent and launches nothing, so each next screen is
        // built here by hand.
        val toSplash = shadowOf(fast).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toSplash.component!!.className)
        assertTrue(fast.isFinishing)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, toSplash).setup().get()
        val toMain = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // isShown also needs every ancestor visible and attached.
        for (id in intArrayOf(R.id.drawer_layout, R.id.fl_map, R.id.ll_connect, R.id.tv_connect_state)) {
            assertTrue(main.findViewById<View>(id).isShown)
        }
        assertEquals(main.getString(R.string.main_disconnect), main.findViewById<android.widget.TextView>(R.id.tv_connect_state).text.toString())
        val v = main.window.decorView
        // setup() has laid out the window, so width and height are nonzero, as createBitmap
        // requires.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        // The path is relative to the working directory. PNG is lossless, so the quality 100 has
        // no effect.
        FileOutputStream("target/main-screen.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
