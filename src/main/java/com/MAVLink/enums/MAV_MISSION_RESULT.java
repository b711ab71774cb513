package com.MAVLink.enums;

/**
 * Results of a mission operation, sent in MISSION_ACK.type.
 */
public class MAV_MISSION_RESULT {
    /**
     * Mission accepted OK.
     */
    public static final int MAV_MISSION_ACCEPTED = 0;
}
