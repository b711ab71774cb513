package com.jalrivio.pro

import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.jalrivio.pro.ui.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInFlightController

/** Starts the main screen the way the launcher does, beside a stand-in flight controller. */
class Harness(deviceType: Int = 1) {
    val fc = StandInFlightController()
    val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        // a test that starts the screen again after close() keeps its one App
        if (appDelegate().let { it.javaClass.getDeclaredField("value").apply { isAccessible = true }.get(it) } == null) {
            App.instance = RuntimeEnvironment.getApplication() as App
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrivio.pro.config", Context.MODE_PRIVATE)
            .edit().putInt("com.jalrivio.pro.config.map.device_type", deviceType).commit()
        fc.listen(0)
        System.setProperty("serial./dev/ttyHS1", fc.port().toString())
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    fun text(id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun connected() = text(R.id.tv_connect_state) == activity.getString(R.string.main_connect)

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    fun waitUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(50)
        }
    }

    fun close() {
        controller.pause().stop().destroy()
        fc.stop()
        resetApp()
    }

    companion object {
        /**
         * App.instance takes one value, as there is one Application per process on a phone;
         * Robolectric makes a new App for each test in one class loader, so each test clears it
         * when it ends.
         */
        fun resetApp() {
            val delegate = appDelegate()
            delegate.javaClass.getDeclaredField("value").apply { isAccessible = true }.set(delegate, null)
        }

        private fun appDelegate(): Any = App::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
    }
}
