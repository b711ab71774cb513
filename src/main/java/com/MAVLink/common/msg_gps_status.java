package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_gps_status extends MAVLinkMessage {
    private static final long serialVersionUID = 25L;

    public static final int MAVLINK_MSG_ID_GPS_STATUS = 25;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 101;

    /**
     * Number of satellites visible
     */
    public short satellites_visible;

    /**
     * Global satellite ID
     */
    public short[] satellite_prn = new short[20];

    /**
     * 0: satellite not used, 1: used for localization
     */
    public short[] satellite_used = new short[20];

    /**
     * Elevation in deg, 0 right on top of the receiver, 90 on the horizon
     */
    public short[] satellite_elevation = new short[20];

    /**
     * Direction of the satellite in deg, 0 to 360
     */
    public short[] satellite_azimuth = new short[20];

    /**
     * Signal to noise ratio of the satellite in dB
     */
    public short[] satellite_snr = new short[20];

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
        packet.msgid = MAVLINK_MSG_ID_GPS_STATUS;

        packet.payload.putUnsignedByte(satellites_visible);
        for (int i = 0; i < satellite_prn.length; i++) {
            packet.payload.putUnsignedByte(satellite_prn[i]);
        }
        for (int i = 0; i < satellite_used.length; i++) {
            packet.payload.putUnsignedByte(satellite_used[i]);
        }
        for (int i = 0; i < satellite_elevation.length; i++) {
            packet.payload.putUnsignedByte(satellite_elevation[i]);
        }
        for (int i = 0; i < satellite_azimuth.length; i++) {
            packet.payload.putUnsignedByte(satellite_azimuth[i]);
        }
        for (int i = 0; i < satellite_snr.length; i++) {
            packet.payload.putUnsignedByte(satellite_snr[i]);
        }

        return packet;
    }

    /**
     * Decode a gps_status message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.satellites_visible = payload.getUnsignedByte();
        for (int i = 0; i < satellite_prn.length; i++) {
            satellite_prn[i] = payload.getUnsignedByte();
        }
        for (int i = 0; i < satellite_used.length; i++) {
            satellite_used[i] = payload.getUnsignedByte();
        }
        for (int i = 0; i < satellite_elevation.length; i++) {
            satellite_elevation[i] = payload.getUnsignedByte();
        }
        for (int i = 0; i < satellite_azimuth.length; i++) {
            satellite_azimuth[i] = payload.getUnsignedByte();
        }
        for (int i = 0; i < satellite_snr.length; i++) {
            satellite_snr[i] = payload.getUnsignedByte();
        }
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_gps_status(){
        msgid = MAVLINK_MSG_ID_GPS_STATUS;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_gps_status(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_GPS_STATUS;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_GPS_STATUS - sysid:"+sysid+" compid:"+compid+" satellites_visible:"+satellites_visible+" satellite_prn:"+satellite_prn+" satellite_used:"+satellite_used+" satellite_elevation:"+satellite_elevation+" satellite_azimuth:"+satellite_azimuth+" satellite_snr:"+satellite_snr+"";
    }
}
