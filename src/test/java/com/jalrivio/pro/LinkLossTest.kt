package com.jalrivio.pro

import com.galbedex.fpvlibrary.socket.SocketConnection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class LinkLossTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close() ?: Harness.resetApp()
    }

    /**
     * With the H12 device type the app opens /dev/ttyHS1, heartbeats arrive, it shows
     * connected. When the vehicle goes silent the screen shows the link lost after the 8 s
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

    /** The vendor UDP link: data handed to it before and after opening reaches the peer, in order. */
    @Test
    fun udpLinkSendsWhatItIsGiven() {
        val loopback = InetAddress.getLoopbackAddress()
        val peer = DatagramSocket(0, loopback).apply { soTimeout = 5000 }
        val localPort = DatagramSocket(0, loopback).run { localPort.also { close() } }
        val link = SocketConnection(localPort, loopback, peer.localPort)
        try {
            link.sendData("a".toByteArray())
            link.openConnection()
            link.sendData("b".toByteArray())
            val got = (1..2).map { DatagramPacket(ByteArray(8), 8).also { peer.receive(it) }.let { String(it.data, 0, it.length) } }
            assertEquals(listOf("a", "b"), got)
        } finally {
            link.closeConnection()
            peer.close()
        }
    }
}
