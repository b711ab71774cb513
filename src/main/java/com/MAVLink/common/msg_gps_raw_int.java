package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_gps_raw_int extends MAVLinkMessage {
    private static final long serialVersionUID = 24L;

    public static final int MAVLINK_MSG_ID_GPS_RAW_INT = 24;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 30;

    /**
     * Timestamp in us, since boot or UNIX epoch
     */
    public long time_usec;

    /**
     * Latitude (WGS84) in degE7
     */
    public int lat;

    /**
     * Longitude (WGS84) in degE7
     */
    public int lon;

    /**
     * Altitude (MSL) in mm, positive up
     */
    public int alt;

    /**
     * GPS HDOP horizontal dilution of position, 65535 when unknown
     */
    public int eph;

    /**
     * GPS VDOP vertical dilution of position, 65535 when unknown
     */
    public int epv;

    /**
     * GPS ground speed in cm/s, 65535 when unknown
     */
    public int vel;

    /**
     * Course over ground in cdeg, 65535 when unknown
     */
    public int cog;

    /**
     * GPS fix type (GPS_FIX_TYPE), held in an int
     */
    public int fix_type;

    /**
     * Number of satellites visible, 255 when unknown
     */
    public short satellites_visible;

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
        packet.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;

        packet.payload.putUnsignedLong(time_usec);
        packet.payload.putInt(lat);
        packet.payload.putInt(lon);
        packet.payload.putInt(alt);
        packet.payload.putUnsignedShort(eph);
        packet.payload.putUnsignedShort(epv);
        packet.payload.putUnsignedShort(vel);
        packet.payload.putUnsignedShort(cog);
        packet.payload.putUnsignedByte((short) fix_type);
        packet.payload.putUnsignedByte(satellites_visible);

        return packet;
    }

    /**
     * Decode a gps_raw_int message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.time_usec = payload.getUnsignedLong();
        this.lat = payload.getInt();
        this.lon = payload.getInt();
        this.alt = payload.getInt();
        this.eph = payload.getUnsignedShort();
        this.epv = payload.getUnsignedShort();
        this.vel = payload.getUnsignedShort();
        this.cog = payload.getUnsignedShort();
        this.fix_type = payload.getUnsignedByte();
        this.satellites_visible = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_gps_raw_int(){
        msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_gps_raw_int(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_GPS_RAW_INT;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_GPS_RAW_INT - sysid:"+sysid+" compid:"+compid+" time_usec:"+time_usec+" lat:"+lat+" lon:"+lon+" alt:"+alt+" eph:"+eph+" epv:"+epv+" vel:"+vel+" cog:"+cog+" fix_type:"+fix_type+" satellites_visible:"+satellites_visible+"";
    }
}
