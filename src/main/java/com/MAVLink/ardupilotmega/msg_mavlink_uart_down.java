package com.MAVLink.ardupilotmega;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_mavlink_uart_down extends MAVLinkMessage{

    public static final int MAVLINK_MSG_ID_MAVLINK_UART_DOWN = 221;
    /**
     * 21 bytes = 20 for buf + 1 for valid_len. pack and unpack must use this same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 21;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MAVLINK_UART_DOWN;

    /**
     * Keep 20 elements. Both loops use buf.length, so another length would move valid_len and
     * break the 21-byte layout.
     */
    public  short[] buf = new short[20];
    public  short valid_len;

        /**
    * Generates the payload for a mavlink message for a message of this type
    */
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH);
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MAVLINK_UART_DOWN;

        // All 20 bytes are sent whatever valid_len holds. Each is one unsigned byte, 0 to 255.
        for (int i = 0; i < buf.length; i++)
        {
            packet.payload.putUnsignedByte(buf[i]);
        }
        packet.payload.putUnsignedByte(valid_len);
        return packet;
    }

        /**
    * Decode a mavlink_uart_down message into this class fields
    *
    * @param payload The message to decode
    */
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so the buffer bytes are read from the start of the payload.
        payload.resetIndex();

        for (int i = 0; i < this.buf.length; i++)
        {
            this.buf[i]  = payload.getUnsignedByte();
        }
        this.valid_len = payload.getUnsignedByte();
    }

        /**
    * Constructor for a new message, just initializes the msgid
    */
    public msg_mavlink_uart_down() {
        this.msgid = MAVLINK_MSG_ID_MAVLINK_UART_DOWN;
    }

        /**
    * Constructor for a new message, initializes the message with the payload
    * from a mavlink packet
    *
    */
    public msg_mavlink_uart_down(MAVLinkPacket mavLinkPacket) {
        // Sender ids are copied from the packet, while msgid comes from the constant.
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MAVLINK_UART_DOWN;
        unpack(mavLinkPacket.payload);
    }

        /**
    * Returns a string with the MSG name and data
    */
    public String toString() {
        return "MAVLINK_MSG_ID_MAVLINK_UART_DOWN - sysid:"+sysid+" compid:"+compid+" buf:"+buf+" valid_len:"+valid_len+"";
    }
}
