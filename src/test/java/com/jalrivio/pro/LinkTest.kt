package com.jalrivio.pro

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class LinkTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close()
    }

    /** J2: with the H12 device type the app opens /dev/ttyHS1, heartbeats arrive, it shows connected. */
    @Test
    fun h12SerialLinkConnects() {
        val h = Harness(deviceType = 1).also { h = it }
        h.waitUntil { h.connected() }
    }
}
