package com.MAVLink.ardupilotmega;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_imu_init_ok extends MAVLinkMessage{

    public static final int MAVLINK_MSG_ID_IMU_INIT_OK = 222;
    /**
     * The payload is exactly one byte, holding Imu_init as an unsigned byte.
     */
    public static final int MAVLINK_MSG_LENGTH = 1;
    private static final long serialVersionUID = MAVLINK_MSG_ID_IMU_INIT_OK;

    /**
     * Held in a short so the whole unsigned byte range, 0 to 255, fits.
     */
    public  short Imu_init;

        /**
    * Generates the payload for a mavlink message for a message of this type
    */
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH);
        // Outgoing packets always carry sysid 255 and compid 190, not this object's own sysid and
        // compid.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_IMU_INIT_OK;

        packet.payload.putUnsignedByte(Imu_init);
        return packet;
    }

        /**
    * Decode an imu_init_ok message into this class fields
    *
    * @param payload The message to decode
    */
    public void unpack(MAVLinkPayload payload) {
        // Rewinds so decoding starts at byte 0, even if the payload was read before.
        payload.resetIndex();

        this.Imu_init = payload.getUnsignedByte();
    }

        /**
    * Constructor for a new message, just initializes the msgid
    */
    public msg_imu_init_ok() {
        this.msgid = MAVLINK_MSG_ID_IMU_INIT_OK;
    }

        /**
    * Constructor for a new message, initializes the message with the payload
    * from a mavlink packet
    *
    */
    public msg_imu_init_ok(MAVLinkPacket mavLinkPacket) {
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        // msgid comes from the constant, not from the packet.
        this.msgid = MAVLINK_MSG_ID_IMU_INIT_OK;
        unpack(mavLinkPacket.payload);
    }

        /**
    * Returns a string with the MSG name and data
    */
    public String toString() {
        return "MAVLINK_MSG_ID_IMU_INIT_OK - sysid:"+sysid+" compid:"+compid+" Imu_init:"+Imu_init+"";
    }
}
