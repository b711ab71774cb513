/*
 * Holds one MAVLink v1 frame as public header fields plus a payload buffer, and converts it both
 * ways: encodePacket writes the wire bytes with their checksum, and unpack builds the typed
 * message object for msgid. encodePacket copies the header and payload into one array, then runs
 * CRC.accumulate over every byte after the start byte and finally over the message's CRC_EXTRA
 * byte. The Parser computes the same sum while reading, so both sides must use the same CRC table.
 * Message classes fill the payload through its put methods in pack, and their packet constructors
 * read it back through the get methods.
 */
package com.MAVLink;

import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;
import com.MAVLink.ardupilotmega.msg_autopilot_version_request;
import com.MAVLink.ardupilotmega.msg_camera_feedback;
import com.MAVLink.ardupilotmega.msg_can_packts;
import com.MAVLink.ardupilotmega.msg_chip_id;
import com.MAVLink.ardupilotmega.msg_imu_init_ok;
import com.MAVLink.ardupilotmega.msg_mavlink_2_can;
import com.MAVLink.ardupilotmega.msg_mavlink_2_uart;
import com.MAVLink.ardupilotmega.msg_mavlink_uart_down;
import com.MAVLink.common.msg_attitude;
import com.MAVLink.common.msg_autopilot_version;
import com.MAVLink.common.msg_battery_status;
import com.MAVLink.common.msg_command_ack;
import com.MAVLink.common.msg_command_long;
import com.MAVLink.common.msg_distance_sensor;
import com.MAVLink.common.msg_extended_sys_state;
import com.MAVLink.common.msg_global_position_int;
import com.MAVLink.common.msg_gps_raw_int;
import com.MAVLink.common.msg_gps_status;
import com.MAVLink.common.msg_heartbeat;
import com.MAVLink.common.msg_home_position;
import com.MAVLink.common.msg_mission_ack;
import com.MAVLink.common.msg_mission_count;
import com.MAVLink.common.msg_mission_current;
import com.MAVLink.common.msg_mission_item_int;
import com.MAVLink.common.msg_mission_request;
import com.MAVLink.common.msg_mission_request_int;
import com.MAVLink.common.msg_mission_request_list;
import com.MAVLink.common.msg_mission_set_current;
import com.MAVLink.common.msg_param_request_list;
import com.MAVLink.common.msg_param_request_read;
import com.MAVLink.common.msg_param_set;
import com.MAVLink.common.msg_param_value;
import com.MAVLink.common.msg_rc_channels;
import com.MAVLink.common.msg_request_data_stream;
import com.MAVLink.common.msg_scaled_pressure;
import com.MAVLink.common.msg_servo_output_raw;
import com.MAVLink.common.msg_set_mode;
import com.MAVLink.common.msg_statustext;
import com.MAVLink.common.msg_sys_status;
import com.MAVLink.common.msg_vfr_hud;

import java.io.Serializable;

/**
 * One MAVLink v1 frame: 0xFE, len, seq, sysid, compid, msgid, payload[len], crc low, crc high.
 * A packet made by pack() or returned by the Parser encodes back to the same bytes.
 */
public class MAVLinkPacket implements Serializable {
    private static final long serialVersionUID = 2095947771227815314L;

    /**
     * Start byte of a MAVLink v1 frame.
     */
    public static final int MAVLINK_STX = 0xFE;
    /**
     * Bytes around the payload: six header bytes and the two checksum bytes.
     */
    public static final int MAVLINK_NUM_NON_PAYLOAD_BYTES = 8;

    /**
     * Payload length sent in the header and the number of payload bytes encodePacket copies; the
     * constructor makes it equal to the payload capacity. Only the low 8 bits reach the wire, so
     * v1 frames carry 0..255.
     */
    public int len;
    /**
     * Sequence number as received; 0 for packets made by pack().
     */
    public int seq;
    /**
     * Sender ids written into the header; message pack methods set 255 and 190, and the Parser
     * copies the received values.
     */
    public int sysid;
    public int compid;
    /**
     * Picks both the CRC_EXTRA byte used by encodePacket and the message class built by unpack.
     */
    public int msgid;
    /**
     * CRC_EXTRA of this message. Left at -1, encodePacket takes the value for msgid from CRC.
     */
    public int crc_extra = -1;
    /**
     * Created once with capacity len; message classes append to it in pack and read it from its
     * first byte in unpack.
     */
    public final MAVLinkPayload payload;

    /**
     * Makes an empty packet for a payload of payloadLength bytes.
     */
    public MAVLinkPacket(int payloadLength) {
        len = payloadLength;
        payload = new MAVLinkPayload(payloadLength);
    }

    /**
     * The whole frame with its checksum. Payload bytes that were never written go out as 0.
     */
    public byte[] encodePacket() {
        // Six header bytes, len payload bytes and two checksum bytes, e.g. ATTITUDE with len 28
        // gives a 36-byte frame.
        byte[] buffer = new byte[len + MAVLINK_NUM_NON_PAYLOAD_BYTES];
        int i = 0;
        buffer[i++] = (byte) MAVLINK_STX;
        buffer[i++] = (byte) len;
        buffer[i++] = (byte) seq;
        buffer[i++] = (byte) sysid;
        buffer[i++] = (byte) compid;
        buffer[i++] = (byte) msgid;
        // Reads through payload.get, so the frame always has exactly len payload bytes even if
        // fewer were written.
        for (int j = 0; j < len; j++) {
            buffer[i++] = payload.get(j);
        }
        int crc = CRC.CRC_INIT_VALUE;
        // Starts at index 1 so the 0xFE start byte stays out of the sum, as in the Parser, which
        // starts accumulating at the length byte. Passing a sign-extended byte is harmless because
        // accumulate masks data ^ crc to 8 bits.
        for (int j = 1; j < i; j++) {
            crc = CRC.accumulate(buffer[j], crc);
        }
        // A packet from the Parser already has crc_extra set from the table; one made by pack
        // keeps -1 and looks it up here, e.g. HEARTBEAT msgid 0 gives 50.
        crc = CRC.accumulate(crc_extra >= 0 ? crc_extra : CRC.crcExtra(msgid), crc);
        // Low byte first, then high: a checksum of 0x1234 goes out as 0x34, 0x12, the order in
        // which the Parser checks it.
        buffer[i++] = (byte) crc;
        buffer[i] = (byte) (crc >> 8);
        return buffer;
    }

    /**
     * Decodes the payload into the message class of msgid, or returns null for an id this library
     * has no message for.
     */
    public MAVLinkMessage unpack() {
        // Each case label is the compile-time id constant of a message class, so two classes with
        // the same id would not compile. Every call builds a new object; its constructor copies
        // sysid and compid, and its unpack rewinds the payload's read index first, so repeated
        // calls decode the same fields.
        switch (msgid) {
            case msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT:
                return new msg_heartbeat(this);
            case msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS:
                return new msg_sys_status(this);
            case msg_set_mode.MAVLINK_MSG_ID_SET_MODE:
                return new msg_set_mode(this);
            case msg_param_request_read.MAVLINK_MSG_ID_PARAM_REQUEST_READ:
                return new msg_param_request_read(this);
            case msg_param_request_list.MAVLINK_MSG_ID_PARAM_REQUEST_LIST:
                return new msg_param_request_list(this);
            case msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE:
                return new msg_param_value(this);
            case msg_param_set.MAVLINK_MSG_ID_PARAM_SET:
                return new msg_param_set(this);
            case msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT:
                return new msg_gps_raw_int(this);
            case msg_gps_status.MAVLINK_MSG_ID_GPS_STATUS:
                return new msg_gps_status(this);
            case msg_scaled_pressure.MAVLINK_MSG_ID_SCALED_PRESSURE:
                return new msg_scaled_pressure(this);
            case msg_attitude.MAVLINK_MSG_ID_ATTITUDE:
                return new msg_attitude(this);
            case msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT:
                return new msg_global_position_int(this);
            case msg_servo_output_raw.MAVLINK_MSG_ID_SERVO_OUTPUT_RAW:
                return new msg_servo_output_raw(this);
            case msg_mission_request.MAVLINK_MSG_ID_MISSION_REQUEST:
                return new msg_mission_request(this);
            case msg_mission_set_current.MAVLINK_MSG_ID_MISSION_SET_CURRENT:
                return new msg_mission_set_current(this);
            case msg_mission_current.MAVLINK_MSG_ID_MISSION_CURRENT:
                return new msg_mission_current(this);
            case msg_mission_request_list.MAVLINK_MSG_ID_MISSION_REQUEST_LIST:
                return new msg_mission_request_list(this);
            case msg_mission_count.MAVLINK_MSG_ID_MISSION_COUNT:
                return new msg_mission_count(this);
            case msg_mission_ack.MAVLINK_MSG_ID_MISSION_ACK:
                return new msg_mission_ack(this);
            case msg_mission_request_int.MAVLINK_MSG_ID_MISSION_REQUEST_INT:
                return new msg_mission_request_int(this);
            case msg_rc_channels.MAVLINK_MSG_ID_RC_CHANNELS:
                return new msg_rc_channels(this);
            case msg_request_data_stream.MAVLINK_MSG_ID_REQUEST_DATA_STREAM:
                return new msg_request_data_stream(this);
            case msg_mission_item_int.MAVLINK_MSG_ID_MISSION_ITEM_INT:
                return new msg_mission_item_int(this);
            case msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD:
                return new msg_vfr_hud(this);
            case msg_command_long.MAVLINK_MSG_ID_COMMAND_LONG:
                return new msg_command_long(this);
            case msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK:
                return new msg_command_ack(this);
            case msg_distance_sensor.MAVLINK_MSG_ID_DISTANCE_SENSOR:
                return new msg_distance_sensor(this);
            case msg_battery_status.MAVLINK_MSG_ID_BATTERY_STATUS:
                return new msg_battery_status(this);
            case msg_autopilot_version.MAVLINK_MSG_ID_AUTOPILOT_VERSION:
                return new msg_autopilot_version(this);
            case msg_home_position.MAVLINK_MSG_ID_HOME_POSITION:
                return new msg_home_position(this);
            case msg_extended_sys_state.MAVLINK_MSG_ID_EXTENDED_SYS_STATE:
                return new msg_extended_sys_state(this);
            case msg_statustext.MAVLINK_MSG_ID_STATUSTEXT:
                return new msg_statustext(this);
            case msg_camera_feedback.MAVLINK_MSG_ID_CAMERA_FEEDBACK:
                return new msg_camera_feedback(this);
            case msg_autopilot_version_request.MAVLINK_MSG_ID_AUTOPILOT_VERSION_REQUEST:
                return new msg_autopilot_version_request(this);
            case msg_mavlink_2_can.MAVLINK_MSG_ID_MAVLINK_2_CAN:
                return new msg_mavlink_2_can(this);
            case msg_can_packts.MAVLINK_MSG_ID_CAN_PACKTS:
                return new msg_can_packts(this);
            case msg_chip_id.MAVLINK_MSG_ID_CHIP_ID:
                return new msg_chip_id(this);
            case msg_mavlink_2_uart.MAVLINK_MSG_ID_MAVLINK_2_UART:
                return new msg_mavlink_2_uart(this);
            case msg_mavlink_uart_down.MAVLINK_MSG_ID_MAVLINK_UART_DOWN:
                return new msg_mavlink_uart_down(this);
            case msg_imu_init_ok.MAVLINK_MSG_ID_IMU_INIT_OK:
                return new msg_imu_init_ok(this);
            // Ids with no case here give null, so callers must check the result before using it.
            default:
                return null;
        }
    }
}
