package com.MAVLink.ardupilotmega;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_camera_feedback extends MAVLinkMessage {
    private static final long serialVersionUID = 180L;

    public static final int MAVLINK_MSG_ID_CAMERA_FEEDBACK = 180;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 45;

    /**
     * Image timestamp in us since UNIX epoch or since boot
     */
    public long time_usec;

    /**
     * Latitude in degE7
     */
    public int lat;

    /**
     * Longitude in degE7
     */
    public int lng;

    /**
     * Altitude (MSL) in m
     */
    public float alt_msl;

    /**
     * Altitude (relative to home) in m
     */
    public float alt_rel;

    /**
     * Camera roll angle in deg, earth frame, +-180
     */
    public float roll;

    /**
     * Camera pitch angle in deg, earth frame, +-180
     */
    public float pitch;

    /**
     * Camera yaw angle in deg, earth frame, 0-360
     */
    public float yaw;

    /**
     * Focal length in mm
     */
    public float foc_len;

    /**
     * Image index
     */
    public int img_idx;

    /**
     * System ID
     */
    public short target_system;

    /**
     * Camera ID
     */
    public short cam_idx;

    /**
     * Feedback flags (CAMERA_FEEDBACK_FLAGS)
     */
    public short flags;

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
        packet.msgid = MAVLINK_MSG_ID_CAMERA_FEEDBACK;

        packet.payload.putUnsignedLong(time_usec);
        packet.payload.putInt(lat);
        packet.payload.putInt(lng);
        packet.payload.putFloat(alt_msl);
        packet.payload.putFloat(alt_rel);
        packet.payload.putFloat(roll);
        packet.payload.putFloat(pitch);
        packet.payload.putFloat(yaw);
        packet.payload.putFloat(foc_len);
        packet.payload.putUnsignedShort(img_idx);
        packet.payload.putUnsignedByte(target_system);
        packet.payload.putUnsignedByte(cam_idx);
        packet.payload.putUnsignedByte(flags);

        return packet;
    }

    /**
     * Decode a camera_feedback message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.time_usec = payload.getUnsignedLong();
        this.lat = payload.getInt();
        this.lng = payload.getInt();
        this.alt_msl = payload.getFloat();
        this.alt_rel = payload.getFloat();
        this.roll = payload.getFloat();
        this.pitch = payload.getFloat();
        this.yaw = payload.getFloat();
        this.foc_len = payload.getFloat();
        this.img_idx = payload.getUnsignedShort();
        this.target_system = payload.getUnsignedByte();
        this.cam_idx = payload.getUnsignedByte();
        this.flags = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_camera_feedback(){
        msgid = MAVLINK_MSG_ID_CAMERA_FEEDBACK;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_camera_feedback(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_CAMERA_FEEDBACK;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_CAMERA_FEEDBACK - sysid:"+sysid+" compid:"+compid+" time_usec:"+time_usec+" lat:"+lat+" lng:"+lng+" alt_msl:"+alt_msl+" alt_rel:"+alt_rel+" roll:"+roll+" pitch:"+pitch+" yaw:"+yaw+" foc_len:"+foc_len+" img_idx:"+img_idx+" target_system:"+target_system+" cam_idx:"+cam_idx+" flags:"+flags+"";
    }
}
