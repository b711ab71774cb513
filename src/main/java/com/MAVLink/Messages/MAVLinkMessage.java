package com.MAVLink.Messages;

import com.MAVLink.MAVLinkPacket;

import java.io.Serializable;

/**
 * Common base of every MAVLink message class. Each subclass has public fields in its own units,
 * writes them in wire order in pack and reads them back in the same order in unpack.
 */
public abstract class MAVLinkMessage implements Serializable {
    private static final long serialVersionUID = -7754622750478502792L;

    /**
     * Sender ids, copied from the packet header of a received message. pack ignores them and
     * always sends sysid 255 and compid 190.
     */
    public int sysid;
    public int compid;
    /**
     * The message id, set by each constructor from the class constant.
     */
    public int msgid;

    /**
     * Builds a new packet holding this message on every call.
     */
    public abstract MAVLinkPacket pack();

    /**
     * Reads the fields from the payload, starting at its first byte.
     */
    public abstract void unpack(MAVLinkPayload payload);
}
