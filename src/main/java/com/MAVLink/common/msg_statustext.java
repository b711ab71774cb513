package com.MAVLink.common;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Messages.MAVLinkPayload;

public class msg_statustext extends MAVLinkMessage {
    private static final long serialVersionUID = 253L;

    public static final int MAVLINK_MSG_ID_STATUSTEXT = 253;
    /**
     * Payload size in bytes, the v1 length without extension fields. pack writes exactly this
     * many bytes and unpack reads them in the same order.
     */
    public static final int MAVLINK_MSG_LENGTH = 51;

    /**
     * Severity of the status (MAV_SEVERITY): 0 emergency up to 7 debug
     */
    public short severity;

    /**
     * Status text message, ASCII, zero padded; 50 bytes without a terminating 0 when the text takes
     * all of them. Private, so that text read from Kotlin is getText()
     */
    private byte[] text = new byte[50];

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
        packet.msgid = MAVLINK_MSG_ID_STATUSTEXT;

        packet.payload.putUnsignedByte(severity);
        for (int i = 0; i < text.length; i++) {
            packet.payload.putByte(text[i]);
        }

        return packet;
    }

    /**
     * Decode a statustext message into this class fields
     *
     * @param payload The message to decode
     */
    @Override
    public void unpack(MAVLinkPayload payload) {
        payload.resetIndex();

        this.severity = payload.getUnsignedByte();
        for (int i = 0; i < text.length; i++) {
            text[i] = payload.getByte();
        }
    }

    /**
     * Constructor for a new message, just initializes the msgid
     */
    public msg_statustext(){
        msgid = MAVLINK_MSG_ID_STATUSTEXT;
    }

    /**
     * Constructor for a new message, initializes the message with the payload
     * from a mavlink packet
     *
     */
    public msg_statustext(MAVLinkPacket mavLinkPacket){
        this.sysid = mavLinkPacket.sysid;
        this.compid = mavLinkPacket.compid;
        this.msgid = MAVLINK_MSG_ID_STATUSTEXT;
        unpack(mavLinkPacket.payload);
    }

    /**
     * Sets the value of 'text': ASCII, cut at 50 bytes, the rest filled with 0
     */
    public void setText(String str) {
        int len = Math.min(str.length(), 50);
        for (int i = 0; i < len; i++) {
            text[i] = (byte) str.charAt(i);
        }
        for (int i = len; i < 50; i++) {
            text[i] = (byte) 0;
        }
    }

    /**
     * Gets 'text' as a string: the bytes up to the first 0, never null
     */
    public String getText() {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            if (text[i] == 0) {
                break;
            }
            buf.append((char) (text[i] & 0xFF));
        }
        return buf.toString();
    }

    /**
     * Returns a string with the MSG name and data
     */
    @Override
    public String toString(){
        return "MAVLINK_MSG_ID_STATUSTEXT - sysid:"+sysid+" compid:"+compid+" severity:"+severity+" text:"+getText()+"";
    }
}
