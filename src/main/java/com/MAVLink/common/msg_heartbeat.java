package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_heartbeat extends MAVLinkMessage {
    private static final long serialVersionUID = 0L;

    public static final int MAVLINK_MSG_ID_HEARTBEAT = 0;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 9;

    /**
     * Autopilot-specific mode, valid when base_mode has MAV_MODE_FLAG_CUSTOM_MODE_ENABLED
     */
    public long custom_mode;

    /**
     * Vehicle or component type (MAV_TYPE)
     */
    public short type;

    /**
     * Autopilot type (MAV_AUTOPILOT)
     */
    public short autopilot;

    /**
     * System mode bitmap (MAV_MODE_FLAG); bit 128 is set while the motors are armed
     */
    public short base_mode;

    /**
     * System status (MAV_STATE): 4 is active, 5 is critical
     */
    public short system_status;

    /**
     * MAVLink version, filled in as 3 for protocol 1.0
     */
    public short mavlink_version = 3;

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
        packet.msgid = MAVLINK_MSG_ID_HEARTBEAT;

        packet.payload.putUnsignedInt(custom_mode);
        packet.payload.putUnsignedByte(type);
        packet.payload.putUnsignedByte(autopilot);
        packet.payload.putUnsignedByte(base_mode);
        packet.payload.putUnsignedByte(system_status);
        packet.payload.putUnsignedByte(mavlink_version);

        return packet;
    }

    /**
     * Decode a heartbeat message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.custom_mode = payload.getUnsignedInt();
        this.type = payload.getUnsignedByte();
        this.autopilot = payload.getUnsignedByte();
        this.base_mode = payload.getUnsignedByte();
        this.system_status = payload.getUnsignedByte();
        this.mavlink_version = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_heartbeat(){
        msgid = MAVLINK_MSG_ID_HEARTBEAT;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_heartbeat(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_HEARTBEAT;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_HEARTBEAT - sysid:"+sysid+" compid:"+compid+" custom_mode:"+custom_mode+" type:"+type+" autopilot:"+autopilot+" base_mode:"+base_mode+" system_status:"+system_status+" mavlink_version:"+mavlink_version+"";
    }
}
