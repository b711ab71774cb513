package com.MAVLink.enums;

/**
 * Coordinate frames used by mission items.
 */
public class MAV_FRAME {
    /**
     * Global (WGS84) frame, altitude over mean sea level.
     */
    public static final int MAV_FRAME_GLOBAL = 0;
    /**
     * Not a coordinate frame: the item is a mission command with no position.
     */
    public static final int MAV_FRAME_MISSION = 2;
    /**
     * Global (WGS84) frame, altitude relative to the home position.
     */
    public static final int MAV_FRAME_GLOBAL_RELATIVE_ALT = 3;
}
