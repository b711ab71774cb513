package com.jalrivio.pro

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class LinkLossTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close()
    }

    /**
     * J2: with the H12 device type the app opens /dev/ttyHS1, heartbeats arrive, it shows
     * connected. J3: when the vehicle goes silent the screen shows the link lost after the 8 s
     * heartbeat timeout; when it is switched on again on the same port, it shows connected again.
     */
    @Test
    fun linkLossIsShownAndRecovered() {
        val h = Harness(deviceType = 1).also { h = it }
        h.waitUntil { h.connected() }
        val port = h.fc.port()
        h.fc.stop()
        h.waitUntil(15000) { h.text(R.id.tv_connect_state) == h.activity.getString(R.string.main_disconnect) }
        h.fc.listen(port)
        h.waitUntil { h.connected() }
    }
}
