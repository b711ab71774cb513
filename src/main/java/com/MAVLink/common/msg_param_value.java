package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_param_value extends MAVLinkMessage {
    private static final long serialVersionUID = 22L;

    public static final int MAVLINK_MSG_ID_PARAM_VALUE = 22;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 25;

    /**
     * Parameter value
     */
    public float param_value;

    /**
     * Total number of parameters
     */
    public int param_count;

    /**
     * Index of this parameter
     */
    public int param_index;

    /**
     * Parameter name, ASCII, zero padded; 16 bytes without a terminating 0 when the name takes all
     * of them
     */
    public byte[] param_id = new byte[16];

    /**
     * Parameter type (MAV_PARAM_TYPE), held in an int so it passes straight on as a type argument
     */
    public int param_type;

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
        packet.msgid = MAVLINK_MSG_ID_PARAM_VALUE;

        packet.payload.putFloat(param_value);
        packet.payload.putUnsignedShort(param_count);
        packet.payload.putUnsignedShort(param_index);
        for (int i = 0; i < param_id.length; i++) {
            packet.payload.putByte(param_id[i]);
        }
        packet.payload.putUnsignedByte((short) param_type);

        return packet;
    }

    /**
     * Decode a param_value message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.param_value = payload.getFloat();
        this.param_count = payload.getUnsignedShort();
        this.param_index = payload.getUnsignedShort();
        for (int i = 0; i < param_id.length; i++) {
            param_id[i] = payload.getByte();
        }
        this.param_type = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_param_value(){
        msgid = MAVLINK_MSG_ID_PARAM_VALUE;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_param_value(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_PARAM_VALUE;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Sets the value of 'param_id': ASCII, cut at 16 bytes, the rest filled with 0
     */
    public void setParam_Id(String str) {
        int len = Math.min(str.length(), 16);
        for (int i = 0; i < len; i++) {
            param_id[i] = (byte) str.charAt(i);
        }
        for (int i = len; i < 16; i++) {
            param_id[i] = (byte) 0;
        }
    }

    /**
     * Gets 'param_id' as a string: the bytes up to the first 0, never null
     */
    public String getParam_Id() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (param_id[i] == 0) {
                break;
            }
            buf.append((char) (param_id[i] & 0xFF));
        }
        return buf.toString();
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_PARAM_VALUE - sysid:"+sysid+" compid:"+compid+" param_value:"+param_value+" param_count:"+param_count+" param_index:"+param_index+" param_id:"+getParam_Id()+" param_type:"+param_type+"";
    }
}
