package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_command_ack extends MAVLinkMessage {
    private static final long serialVersionUID = 77L;

    public static final int MAVLINK_MSG_ID_COMMAND_ACK = 77;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 3;

    /**
     * Command ID (MAV_CMD)
     */
    public int command;

    /**
     * Result of the command (MAV_RESULT)
     */
    public short result;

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
        packet.msgid = MAVLINK_MSG_ID_COMMAND_ACK;

        packet.payload.putUnsignedShort(command);
        packet.payload.putUnsignedByte(result);

        return packet;
    }

    /**
     * Decode a command_ack message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.command = payload.getUnsignedShort();
        this.result = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_command_ack(){
        msgid = MAVLINK_MSG_ID_COMMAND_ACK;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_command_ack(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_COMMAND_ACK;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_COMMAND_ACK - sysid:"+sysid+" compid:"+compid+" command:"+command+" result:"+result+"";
    }
}
