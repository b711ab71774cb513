package com.MAVLink.ardupilotmega;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_mavlink_2_can extends MAVLinkMessage{

    public static final int MAVLINK_MSG_ID_MAVLINK_2_CAN = 195;
    /**
     * 67 bytes = 2 for can_id + 64 for buf + 1 for valid_len. pack and unpack must use this same
     * order.
     */
    public static final int MAVLINK_MSG_LENGTH = 67;
    private static final long serialVersionUID = MAVLINK_MSG_ID_MAVLINK_2_CAN;

    public  int can_id;
    /**
     * Keep 64 elements. Both loops run over buf.length, so another length would no longer match
     * MAVLINK_MSG_LENGTH.
     */
    public  short[] buf = new short[64];
    public  short valid_len;

        /**
    * Generates the payload for a mavlink message for a message of this type
    */
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH);
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_MAVLINK_2_CAN;

        packet.payload.putUnsignedShort(can_id);
        // All 64 bytes are sent whatever valid_len holds. Each is one unsigned byte, 0 to 255.
        for (int i = 0; i < buf.length; i++)
        {
            packet.payload.putUnsignedByte(buf[i]);
        }
        packet.payload.putUnsignedByte(valid_len);
        return packet;
    }

        /**
    * Decode a mavlink_2_can message into this class fields
    *
    * @param payload The message to decode
    */
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        // can_id comes first as a two-byte unsigned value, 0 to 65535, held in an int.
        this.can_id = payload.getUnsignedShort();
        for (int i = 0; i < this.buf.length; i++)
        {
            this.buf[i]  = payload.getUnsignedByte();
        }
        this.valid_len = payload.getUnsignedByte();
    }

        /**
    * Constructor for a new message, just initializes the msgid
    */
    public msg_mavlink_2_can() {
        this.msgid = MAVLINK_MSG_ID_MAVLINK_2_CAN;
    }

        /**
    * Constructor for a new message, initializes the message with the payload
    * from a mavlink packet
    *
    */
    public msg_mavlink_2_can(MAVLinkPacket mavLinkPacket) {
        // Sender ids are copied from the packet, while msgid comes from the constant.
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_MAVLINK_2_CAN;
        unpack(mavLinkPacket.payload);
    }

        /**
    * Returns a string with the MSG name and data
    */
    public String toString() {
        return "MAVLINK_MSG_ID_MAVLINK_2_CAN - sysid:"+sysid+" compid:"+compid+" can_id:"+can_id+" buf:"+buf+" valid_len:"+valid_len+"";
    }
}
