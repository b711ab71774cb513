package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_home_position extends MAVLinkMessage {
    private static final long serialVersionUID = 242L;

    public static final int MAVLINK_MSG_ID_HOME_POSITION = 242;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 52;

    /**
     * Latitude (WGS84) in degE7
     */
    public int latitude;

    /**
     * Longitude (WGS84) in degE7
     */
    public int longitude;

    /**
     * Altitude (MSL) in mm, positive up
     */
    public int altitude;

    /**
     * Local X position of this position in the local coordinate frame, in m
     */
    public float x;

    /**
     * Local Y position of this position in the local coordinate frame, in m
     */
    public float y;

    /**
     * Local Z position of this position in the local coordinate frame, in m
     */
    public float z;

    /**
     * World to surface normal and heading transformation of the takeoff position, as a quaternion
     */
    public float[] q = new float[4];

    /**
     * Local X position of the end of the approach vector, in m
     */
    public float approach_x;

    /**
     * Local Y position of the end of the approach vector, in m
     */
    public float approach_y;

    /**
     * Local Z position of the end of the approach vector, in m
     */
    public float approach_z;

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
        packet.msgid = MAVLINK_MSG_ID_HOME_POSITION;

        packet.payload.putInt(latitude);
        packet.payload.putInt(longitude);
        packet.payload.putInt(altitude);
        packet.payload.putFloat(x);
        packet.payload.putFloat(y);
        packet.payload.putFloat(z);
        for (int i = 0; i < q.length; i++) {
            packet.payload.putFloat(q[i]);
        }
        packet.payload.putFloat(approach_x);
        packet.payload.putFloat(approach_y);
        packet.payload.putFloat(approach_z);

        return packet;
    }

    /**
     * Decode a home_position message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.latitude = payload.getInt();
        this.longitude = payload.getInt();
        this.altitude = payload.getInt();
        this.x = payload.getFloat();
        this.y = payload.getFloat();
        this.z = payload.getFloat();
        for (int i = 0; i < q.length; i++) {
            q[i] = payload.getFloat();
        }
        this.approach_x = payload.getFloat();
        this.approach_y = payload.getFloat();
        this.approach_z = payload.getFloat();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_home_position(){
        msgid = MAVLINK_MSG_ID_HOME_POSITION;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_home_position(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_HOME_POSITION;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_HOME_POSITION - sysid:"+sysid+" compid:"+compid+" latitude:"+latitude+" longitude:"+longitude+" altitude:"+altitude+" x:"+x+" y:"+y+" z:"+z+" q:"+q+" approach_x:"+approach_x+" approach_y:"+approach_y+" approach_z:"+approach_z+"";
    }
}
