package com.IxbeNex

import com.IxbeNex.Messages.MAVLinkMessage
import com.IxbeNex.ardupilotmega.msg_camera_feedback
import com.IxbeNex.ardupilotmega.msg_chip_id
import com.IxbeNex.ardupilotmega.msg_imu_init_ok
import com.IxbeNex.common.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MavlinkTest {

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
        bad[bad.size - 1] = (bad[bad.size - 1] + 1).toByte()
        val good = msg_vfr_hud().apply { groundspeed = 4.5f; alt = 10f }.pack().encodePacket()
        val packets = parse(Parser(), byteArrayOf(1, 2, 3) + bad + good)
        assertEquals(1, packets.size)
        assertEquals(4.5f, (packets[0].unpack() as msg_vfr_hud).groundspeed)
    }

    @Test
    fun unpackGivesTheClassForEachDispatchedId() {
        val messages: List<MAVLinkMessage> = listOf(
            msg_heartbeat(), msg_param_value(), msg_sys_status(), msg_extended_sys_state(), msg_command_ack(),
            msg_rc_channels(), msg_autopilot_version(), msg_chip_id(), msg_statustext(), msg_servo_output_raw(),
            msg_mission_item_int(), msg_mission_count(), msg_mission_current(), msg_mission_request(),
            msg_mission_ack(), msg_camera_feedback(), msg_imu_init_ok(), msg_battery_status(), msg_home_position(),
            msg_distance_sensor(), msg_vfr_hud(), msg_gps_status(), msg_gps_raw_int(), msg_global_position_int(),
            msg_attitude(), msg_scaled_pressure()
        )
        for (m in messages) {
            val packet = parse(Parser(), m.pack().encodePacket()).single()
            assertEquals(m.javaClass, packet.unpack().javaClass)
        }
        assertNull(Parser().mavlink_parse_char(0xFE))
    }
}
