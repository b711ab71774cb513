package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_distance_sensor extends MAVLinkMessage {
    private static final long serialVersionUID = 132L;

    public static final int MAVLINK_MSG_ID_DISTANCE_SENSOR = 132;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 14;

    /**
     * Timestamp in ms since boot
     */
    public long time_boot_ms;

    /**
     * Minimum distance the sensor can measure in cm
     */
    public int min_distance;

    /**
     * Maximum distance the sensor can measure in cm
     */
    public int max_distance;

    /**
     * Current distance reading in cm, held in a float
     */
    public float current_distance;

    /**
     * Type of distance sensor (MAV_DISTANCE_SENSOR)
     */
    public short type;

    /**
     * Onboard ID of the sensor
     */
    public short id;

    /**
     * Direction the sensor faces (MAV_SENSOR_ORIENTATION), held in an int
     */
    public int orientation;

    /**
     * Measurement variance in cm^2, 255 when unknown
     */
    public short covariance;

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
        packet.msgid = MAVLINK_MSG_ID_DISTANCE_SENSOR;

        packet.payload.putUnsignedInt(time_boot_ms);
        packet.payload.putUnsignedShort(min_distance);
        packet.payload.putUnsignedShort(max_distance);
        packet.payload.putUnsignedShort((int) current_distance);
        packet.payload.putUnsignedByte(type);
        packet.payload.putUnsignedByte(id);
        packet.payload.putUnsignedByte((short) orientation);
        packet.payload.putUnsignedByte(covariance);

        return packet;
    }

    /**
     * Decode a distance_sensor message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.time_boot_ms = payload.getUnsignedInt();
        this.min_distance = payload.getUnsignedShort();
        this.max_distance = payload.getUnsignedShort();
        this.current_distance = payload.getUnsignedShort();
        this.type = payload.getUnsignedByte();
        this.id = payload.getUnsignedByte();
        this.orientation = payload.getUnsignedByte();
        this.covariance = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_distance_sensor(){
        msgid = MAVLINK_MSG_ID_DISTANCE_SENSOR;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_distance_sensor(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_DISTANCE_SENSOR;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_DISTANCE_SENSOR - sysid:"+sysid+" compid:"+compid+" time_boot_ms:"+time_boot_ms+" min_distance:"+min_distance+" max_distance:"+max_distance+" current_distance:"+current_distance+" type:"+type+" id:"+id+" orientation:"+orientation+" covariance:"+covariance+"";
    }
}
