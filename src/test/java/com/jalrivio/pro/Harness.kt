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
    }
}
