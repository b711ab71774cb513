package com.MAVLink.enums;

/**
 * Bits of the base_mode bitmap in HEARTBEAT and SET_MODE.
 */
public class MAV_MODE_FLAG {
    /**
     * The custom_mode field holds the autopilot-specific mode.
     */
    public static final int MAV_MODE_FLAG_CUSTOM_MODE_ENABLED = 1;
}
