package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_attitude extends MAVLinkMessage {
    private static final long serialVersionUID = 30L;

    public static final int MAVLINK_MSG_ID_ATTITUDE = 30;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 28;

    /**
     * Timestamp in ms since boot
     */
    public long time_boot_ms;

    /**
     * Roll angle in rad, -pi..+pi
     */
    public float roll;

    /**
     * Pitch angle in rad, -pi..+pi
     */
    public float pitch;

    /**
     * Yaw angle in rad, -pi..+pi
     */
    public float yaw;

    /**
     * Roll angular speed in rad/s
     */
    public float rollspeed;

    /**
     * Pitch angular speed in rad/s
     */
    public float pitchspeed;

    /**
     * Yaw angular speed in rad/s
     */
    public float yawspeed;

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
        packet.msgid = MAVLINK_MSG_ID_ATTITUDE;

        packet.payload.putUnsignedInt(time_boot_ms);
        packet.payload.putFloat(roll);
        packet.payload.putFloat(pitch);
        packet.payload.putFloat(yaw);
        packet.payload.putFloat(rollspeed);
        packet.payload.putFloat(pitchspeed);
        packet.payload.putFloat(yawspeed);

        return packet;
    }

    /**
     * Decode an attitude message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.time_boot_ms = payload.getUnsignedInt();
        this.roll = payload.getFloat();
        this.pitch = payload.getFloat();
        this.yaw = payload.getFloat();
        this.rollspeed = payload.getFloat();
        this.pitchspeed = payload.getFloat();
        this.yawspeed = payload.getFloat();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_attitude(){
        msgid = MAVLINK_MSG_ID_ATTITUDE;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_attitude(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_ATTITUDE;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_ATTITUDE - sysid:"+sysid+" compid:"+compid+" time_boot_ms:"+time_boot_ms+" roll:"+roll+" pitch:"+pitch+" yaw:"+yaw+" rollspeed:"+rollspeed+" pitchspeed:"+pitchspeed+" yawspeed:"+yawspeed+"";
    }
}
