/*
 * Checks the MAVLink Parser against encoded packets. Messages are packed, encoded to bytes and fed
 * to the parser one byte at a time, and the packets that come out must unpack to the same field
 * values. A second case checks that a frame with a corrupted checksum yields no packet, while the
 * valid frame after it still parses.
 */
package com.MAVLink

import com.MAVLink.common.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MavlinkTest {

    /**
     * Feeds each byte to the parser as an unsigned value from 0 to 255 and keeps every packet it
     * completes; a null result means no packet finished at that byte.
     */
    private fun parse(parser: Parser, bytes: ByteArray): List<MAVLinkPacket> {
        val packets = ArrayList<MAVLinkPacket>()
        for (b in bytes) parser.mavlink_parse_char(b.toInt() and 0xFF)?.let { packets.add(it) }
        return packets
    }

    @Test
    fun packedMessageParsesBackByteByByte() {
        val hb = msg_heartbeat().apply { custom_mode = 196608; type = 2; autopilot = 12; base_mode = 129; system_status = 4 }
        val cmd = msg_command_long().apply { command = 400; param1 = 1f; param7 = 3.5f; target_system = 1; target_component = 1 }
        val parser = Parser()
        val packets = parse(parser, hb.pack().encodePacket() + cmd.pack().encodePacket())
        assertEquals(2, packets.size)
        val hb2 = packets[0].unpack() as msg_heartbeat
        // The test never sets sysid on hb, so the 255 comes from what pack() fills in.
        assertEquals(255, hb2.sysid)
        assertEquals(196608L, hb2.custom_mode)
        assertEquals(129.toShort(), hb2.base_mode)
        assertEquals(4.toShort(), hb2.system_status)
        val cmd2 = packets[1].unpack() as msg_command_long
        assertEquals(400, cmd2.command)
        assertEquals(3.5f, cmd2.param7)
        // a received packet re-encodes to the very bytes it came from (the raw log relies on it)
        assertTrue(hb.pack().encodePacket().contentEquals(packets[0].encodePacket()))
    }

    @Test
    fun wrongCrcYieldsNothingAndTheNextFrameParses() {
        val bad = msg_sys_status().apply { voltage_battery = 12000 }.pack().encodePacket()
        // Adds 1 to the frame's last byte so its checksum no longer matches.
        bad[bad.size - 1] = (bad[bad.size - 1] + 1).toByte()
        val good = msg_vfr_hud().apply { groundspeed = 4.5f; alt = 10f }.pack().encodePacket()
        // The three junk bytes come before any frame, so the parser must skip noise; the damaged
        // frame gives nothing, and only the good frame yields a packet.
        val packets = parse(Parser(), byteArrayOf(1, 2, 3) + bad + good)
        assertEquals(1, packets.size)
        assertEquals(4.5f, (packets[0].unpack() as msg_vfr_hud).groundspeed)
    }
}
