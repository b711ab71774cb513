package com.MAVLink;

/**
 * Turns a byte stream into MAVLink v1 packets, one byte per call. The state is kept between calls,
 * so a frame may arrive split over several reads. Bytes outside a frame are skipped up to the next
 * 0xFE, and a frame whose checksum is wrong, or whose msgid this library does not know, is dropped.
 */
public class Parser {

    private static final int MAVLINK_PARSE_STATE_IDLE = 0;
    private static final int MAVLINK_PARSE_STATE_GOT_STX = 1;
    private static final int MAVLINK_PARSE_STATE_GOT_LENGTH = 2;
    private static final int MAVLINK_PARSE_STATE_GOT_SEQ = 3;
    private static final int MAVLINK_PARSE_STATE_GOT_SYSID = 4;
    private static final int MAVLINK_PARSE_STATE_GOT_COMPID = 5;
    private static final int MAVLINK_PARSE_STATE_GOT_MSGID = 6;
    private static final int MAVLINK_PARSE_STATE_GOT_PAYLOAD = 7;
    private static final int MAVLINK_PARSE_STATE_GOT_CRC1 = 8;

    private int state = MAVLINK_PARSE_STATE_IDLE;
    private MAVLinkPacket m;
    private int crc;

    /**
     * Takes the next byte, 0..255 (higher bits are ignored). Returns the packet on the byte that
     * completes a frame with a good checksum, and null on every other byte.
     */
    public MAVLinkPacket mavlink_parse_char(int c) {
        c &= 0xFF;
        switch (state) {
            case MAVLINK_PARSE_STATE_IDLE:
                if (c == MAVLinkPacket.MAVLINK_STX) {
                    state = MAVLINK_PARSE_STATE_GOT_STX;
                }
                break;
            case MAVLINK_PARSE_STATE_GOT_STX:
                m = new MAVLinkPacket(c);
                crc = CRC.accumulate(c, CRC.CRC_INIT_VALUE);
                state = MAVLINK_PARSE_STATE_GOT_LENGTH;
                break;
            case MAVLINK_PARSE_STATE_GOT_LENGTH:
                m.seq = c;
                crc = CRC.accumulate(c, crc);
                state = MAVLINK_PARSE_STATE_GOT_SEQ;
                break;
            case MAVLINK_PARSE_STATE_GOT_SEQ:
                m.sysid = c;
                crc = CRC.accumulate(c, crc);
                state = MAVLINK_PARSE_STATE_GOT_SYSID;
                break;
            case MAVLINK_PARSE_STATE_GOT_SYSID:
                m.compid = c;
                crc = CRC.accumulate(c, crc);
                state = MAVLINK_PARSE_STATE_GOT_COMPID;
                break;
            case MAVLINK_PARSE_STATE_GOT_COMPID:
                m.msgid = c;
                crc = CRC.accumulate(c, crc);
                state = m.len == 0
                        ? MAVLINK_PARSE_STATE_GOT_PAYLOAD : MAVLINK_PARSE_STATE_GOT_MSGID;
                break;
            case MAVLINK_PARSE_STATE_GOT_MSGID:
                m.payload.add((byte) c);
                crc = CRC.accumulate(c, crc);
                if (m.payload.size() == m.len) {
                    state = MAVLINK_PARSE_STATE_GOT_PAYLOAD;
                }
                break;
            case MAVLINK_PARSE_STATE_GOT_PAYLOAD:
                m.crc_extra = CRC.crcExtra(m.msgid);
                crc = CRC.accumulate(m.crc_extra, crc);
                if (m.crc_extra < 0 || c != (crc & 0xFF)) {
                    dropFrame(c);
                } else {
                    state = MAVLINK_PARSE_STATE_GOT_CRC1;
                }
                break;
            case MAVLINK_PARSE_STATE_GOT_CRC1:
                if (c != (crc >> 8)) {
                    dropFrame(c);
                } else {
                    MAVLinkPacket packet = m;
                    reset();
                    return packet;
                }
                break;
        }
        return null;
    }

    /**
     * Drops the frame being read. A failing byte that is itself 0xFE may start the next frame, so
     * parsing goes on from there.
     */
    private void dropFrame(int c) {
        reset();
        if (c == MAVLinkPacket.MAVLINK_STX) {
            state = MAVLINK_PARSE_STATE_GOT_STX;
        }
    }

    /**
     * Drops any half-read frame and waits for the next 0xFE.
     */
    public void reset() {
        state = MAVLINK_PARSE_STATE_IDLE;
        m = null;
    }
}
