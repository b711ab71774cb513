package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_extended_sys_state extends MAVLinkMessage {
    private static final long serialVersionUID = 245L;

    public static final int MAVLINK_MSG_ID_EXTENDED_SYS_STATE = 245;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 2;

    /**
     * The VTOL state if applicable (MAV_VTOL_STATE), held in an int
     */
    public int vtol_state;

    /**
     * The landed state (MAV_LANDED_STATE)
     */
    public short landed_state;

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH);
        // Every packed message carries sysid 255 and compid 190, whatever this object's own sysid
        // and compid hold.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_EXTENDED_SYS_STATE;

        packet.payload.putUnsignedByte((short) vtol_state);
        packet.payload.putUnsignedByte(landed_state);

        return packet;
    }

    /**
     * Decode an extended_sys_state message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.vtol_state = payload.getUnsignedByte();
        this.landed_state = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_extended_sys_state(){
        msgid = MAVLINK_MSG_ID_EXTENDED_SYS_STATE;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_extended_sys_state(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_EXTENDED_SYS_STATE;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_EXTENDED_SYS_STATE - sysid:"+sysid+" compid:"+compid+" vtol_state:"+vtol_state+" landed_state:"+landed_state+"";
    }
}
