package com.MAVLink.ardupilotmega;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_can_packts extends MAVLinkMessage {
    private static final long serialVersionUID = 210L;

    public static final int MAVLINK_MSG_ID_CAN_PACKTS = 210;
    /**
     * Payload size in bytes. buf must keep exactly this many entries, since pack writes one byte
     * per entry into a packet of this size.
     */
    public static final int MAVLINK_MSG_LENGTH = 11;
    public static final int MAVLINK_MSG_ID_CAN_PACKTS_CRC = 106;
    

    
    /**
     * Packet bytes, one unsigned byte per entry
     */
    public short[] buf = new short[MAVLINK_MSG_LENGTH];
    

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
        packet.msgid = MAVLINK_MSG_ID_CAN_PACKTS;
        packet.crc_extra = MAVLINK_MSG_ID_CAN_PACKTS_CRC;

              
        for (int i = 0; i < buf.length; i++) {
            packet.payload.putUnsignedByte(buf[i]);
        }
        
        
        return packet;
    }

    /**
     * Decode a can_packts message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        // Reading starts from the payload start, so the byte order here must match the write order
        // in pack.
        payload.resetIndex();
              
        for (int i = 0; i < buf.length; i++) {
            buf[i] = payload.getUnsignedByte();
        }
        
        
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_can_packts(){
        msgid = MAVLINK_MSG_ID_CAN_PACKTS;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_can_packts(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        // msgid is always this message's ID, never the value carried by the packet.
        this.msgid = MAVLINK_MSG_ID_CAN_PACKTS;
        unpack(mavLinkPacket.payload);
    }

        
    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_CAN_PACKTS - sysid:"+sysid+" compid:"+compid+" buf:"+buf+"";
    }
}
