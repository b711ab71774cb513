package com.MAVLink.ardupilotmega;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_chip_id extends MAVLinkMessage {
    private static final long serialVersionUID = 213L;

    public static final int MAVLINK_MSG_ID_CHIP_ID = 213;
    /**
     * Payload size in bytes. Each unsigned 32-bit value takes 4 bytes, so 16 / 4 gives 4 array
     * entries.
     */
    public static final int MAVLINK_MSG_LENGTH = 16;
    

    
    /**
     * unique ID for this chip taken from CPU processor
     */
    public long[] chip_unique_id = new long[MAVLINK_MSG_LENGTH / 4];
    

    /**
     * Generates the payload for a mavlink message for a message of this type
     */
    @Override
    public MAVLinkPacket pack(){
        MAVLinkPacket packet = new MAVLinkPacket(MAVLINK_MSG_LENGTH);
        // Every packed message carries sysid 255 and compid 190, whatever this object's own fields
        // hold.
        packet.sysid = 255;
        packet.compid = 190;
        packet.msgid = MAVLINK_MSG_ID_CHIP_ID;

              
        // Values go out in array order, 4 bytes each, filling 4 × 4 = 16 bytes.
        for (int i = 0; i < chip_unique_id.length; i++) {
            packet.payload.putUnsignedInt(chip_unique_id[i]);
        }
        
        
        return packet;
    }

    /**
     * Decode a chip_id message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();
              
        // Each value is held in a long because unsigned 32-bit values up to 4294967295 exceed the
        // int range.
        for (int i = 0; i < chip_unique_id.length; i++) {
            chip_unique_id[i] = payload.getUnsignedInt();
        }
        
        
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_chip_id(){
        msgid = MAVLINK_MSG_ID_CHIP_ID;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_chip_id(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_CHIP_ID;
        unpack(mavLinkPacket.payload);
    }

        
    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_CHIP_ID - sysid:"+sysid+" compid:"+compid+" chip_unique_id:"+chip_unique_id+"";
    }
}
