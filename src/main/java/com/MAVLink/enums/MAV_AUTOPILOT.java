package com.MAVLink.enums;

/**
 * Autopilot types, sent in HEARTBEAT.autopilot.
 */
public class MAV_AUTOPILOT {
    /**
     * Generic autopilot, full support for everything.
     */
    public static final int MAV_AUTOPILOT_GENERIC = 0;
}
