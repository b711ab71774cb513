package com.MAVLink;

import java.util.Arrays;

/**
 * The MAVLink checksum: X.25 (CRC-16/MCRF4XX), started at 0xFFFF, run over the frame from the
 * length byte to the end of the payload and then over the message's CRC_EXTRA byte.
 */
public class CRC {
    public static final int CRC_INIT_VALUE = 0xFFFF;

    /**
     * CRC_EXTRA by message id, -1 for ids this library has no message for. Each value comes from
     * the message's name and its fields in wire order, so both ends must use the same definition.
     */
    private static final int[] MAVLINK_MESSAGE_CRCS = new int[256];

    static {
        Arrays.fill(MAVLINK_MESSAGE_CRCS, -1);
        MAVLINK_MESSAGE_CRCS[0] = 50;    // HEARTBEAT
        MAVLINK_MESSAGE_CRCS[1] = 124;   // SYS_STATUS
        MAVLINK_MESSAGE_CRCS[11] = 89;   // SET_MODE
        MAVLINK_MESSAGE_CRCS[20] = 214;  // PARAM_REQUEST_READ
        MAVLINK_MESSAGE_CRCS[21] = 159;  // PARAM_REQUEST_LIST
        MAVLINK_MESSAGE_CRCS[22] = 220;  // PARAM_VALUE
        MAVLINK_MESSAGE_CRCS[23] = 168;  // PARAM_SET
        MAVLINK_MESSAGE_CRCS[24] = 24;   // GPS_RAW_INT
        MAVLINK_MESSAGE_CRCS[25] = 23;   // GPS_STATUS
        MAVLINK_MESSAGE_CRCS[29] = 115;  // SCALED_PRESSURE
        MAVLINK_MESSAGE_CRCS[30] = 39;   // ATTITUDE
        MAVLINK_MESSAGE_CRCS[33] = 104;  // GLOBAL_POSITION_INT
        MAVLINK_MESSAGE_CRCS[36] = 222;  // SERVO_OUTPUT_RAW
        MAVLINK_MESSAGE_CRCS[40] = 230;  // MISSION_REQUEST
        MAVLINK_MESSAGE_CRCS[41] = 28;   // MISSION_SET_CURRENT
        MAVLINK_MESSAGE_CRCS[42] = 28;   // MISSION_CURRENT
        MAVLINK_MESSAGE_CRCS[43] = 132;  // MISSION_REQUEST_LIST
        MAVLINK_MESSAGE_CRCS[44] = 221;  // MISSION_COUNT
        MAVLINK_MESSAGE_CRCS[47] = 153;  // MISSION_ACK
        MAVLINK_MESSAGE_CRCS[51] = 196;  // MISSION_REQUEST_INT
        MAVLINK_MESSAGE_CRCS[65] = 118;  // RC_CHANNELS
        MAVLINK_MESSAGE_CRCS[66] = 148;  // REQUEST_DATA_STREAM
        MAVLINK_MESSAGE_CRCS[73] = 38;   // MISSION_ITEM_INT
        MAVLINK_MESSAGE_CRCS[74] = 20;   // VFR_HUD
        MAVLINK_MESSAGE_CRCS[76] = 152;  // COMMAND_LONG
        MAVLINK_MESSAGE_CRCS[77] = 143;  // COMMAND_ACK
        MAVLINK_MESSAGE_CRCS[132] = 85;  // DISTANCE_SENSOR
        MAVLINK_MESSAGE_CRCS[147] = 154; // BATTERY_STATUS
        MAVLINK_MESSAGE_CRCS[148] = 178; // AUTOPILOT_VERSION
        MAVLINK_MESSAGE_CRCS[180] = 52;  // CAMERA_FEEDBACK
        MAVLINK_MESSAGE_CRCS[183] = 85;  // AUTOPILOT_VERSION_REQUEST
        MAVLINK_MESSAGE_CRCS[242] = 104; // HOME_POSITION
        MAVLINK_MESSAGE_CRCS[245] = 130; // EXTENDED_SYS_STATE
        MAVLINK_MESSAGE_CRCS[253] = 83;  // STATUSTEXT
        // The vendor's own messages. Only CAN_PACKTS states its value; the others are computed the
        // same way from the fields their classes read and write, and still need checking against
        // a real vehicle.
        // MAVLINK_2_CAN { uint16_t can_id; uint8_t buf[64]; uint8_t valid_len }
        MAVLINK_MESSAGE_CRCS[195] = 189;
        MAVLINK_MESSAGE_CRCS[210] = 106; // CAN_PACKTS { uint8_t buf[11] }
        MAVLINK_MESSAGE_CRCS[213] = 77;  // CHIP_ID { uint32_t chip_unique_id[4] }
        MAVLINK_MESSAGE_CRCS[220] = 249; // MAVLINK_2_UART { uint8_t buf[30]; uint8_t valid_len }
        MAVLINK_MESSAGE_CRCS[221] = 88;  // MAVLINK_UART_DOWN { uint8_t buf[20]; uint8_t valid_len }
        // IMU_INIT_OK { uint8_t Imu_init }; the same field spelt imu_init would give 105.
        MAVLINK_MESSAGE_CRCS[222] = 167;
    }

    /**
     * CRC_EXTRA of a message id, or -1 if this library has no message with that id.
     */
    public static int crcExtra(int msgid) {
        return msgid >= 0 && msgid < 256 ? MAVLINK_MESSAGE_CRCS[msgid] : -1;
    }

    /**
     * Adds one byte (its low 8 bits) to the running checksum crc and returns the new checksum.
     */
    public static int accumulate(int data, int crc) {
        int tmp = (data ^ crc) & 0xFF;
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }
}
