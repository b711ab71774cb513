package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_request_data_stream extends MAVLinkMessage {
    private static final long serialVersionUID = 66L;

    public static final int MAVLINK_MSG_ID_REQUEST_DATA_STREAM = 66;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 6;

    /**
     * The requested message rate in Hz, held in a short and sent as its low 16 bits
     */
    public short req_message_rate;

    /**
     * The target requested to send the message stream
     */
    public short target_system;

    /**
     * The target requested to send the message stream
     */
    public short target_component;

    /**
     * The ID of the requested data stream; only its low 8 bits go on the wire
     */
    public short req_stream_id;

    /**
     * 1 to start sending, 0 to stop sending
     */
    public short start_stop;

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
        packet.msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;

        packet.payload.putUnsignedShort(req_message_rate & 0xFFFF);
        packet.payload.putUnsignedByte(target_system);
        packet.payload.putUnsignedByte(target_component);
        packet.payload.putUnsignedByte(req_stream_id);
        packet.payload.putUnsignedByte(start_stop);

        return packet;
    }

    /**
     * Decode a request_data_stream message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.req_message_rate = (short) payload.getUnsignedShort();
        this.target_system = payload.getUnsignedByte();
        this.target_component = payload.getUnsignedByte();
        this.req_stream_id = payload.getUnsignedByte();
        this.start_stop = payload.getUnsignedByte();
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_request_data_stream(){
        msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_request_data_stream(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_REQUEST_DATA_STREAM;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_REQUEST_DATA_STREAM - sysid:"+sysid+" compid:"+compid+" req_message_rate:"+req_message_rate+" target_system:"+target_system+" target_component:"+target_component+" req_stream_id:"+req_stream_id+" start_stop:"+start_stop+"";
    }
}
