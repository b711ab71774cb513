package com.MAVLink.enums;

/**
 * MAVLink component types, sent in HEARTBEAT.type.
 */
public class MAV_TYPE {
    /**
     * Operator control unit / ground control station.
     */
    public static final int MAV_TYPE_GCS = 6;
}
