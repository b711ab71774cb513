package com.MAVLink.enums;

/**
 * Commands to be executed by the MAV, in a mission item or in COMMAND_LONG. Only the commands this
 * app sends by name are listed.
 */
public class MAV_CMD {
    /**
     * Navigate to waypoint. | Hold time in s | Acceptance radius in m | Pass radius in m | Yaw in
     * deg | Latitude | Longitude | Altitude
     */
    public static final int MAV_CMD_NAV_WAYPOINT = 16;
    /**
     * Land at location. | Abort altitude in m | Land mode | Empty | Yaw in deg | Latitude |
     * Longitude | Altitude
     */
    public static final int MAV_CMD_NAV_LAND = 21;
    /**
     * Takeoff from ground / hand. | Pitch in deg | Empty | Empty | Yaw in deg | Latitude |
     * Longitude | Altitude
     */
    public static final int MAV_CMD_NAV_TAKEOFF = 22;
    /**
     * Reach a certain target angle. | Target angle in deg | Angular speed in deg/s | Direction: -1
     * ccw, 1 cw | 0 absolute angle, 1 relative offset
     */
    public static final int MAV_CMD_CONDITION_YAW = 115;
    /**
     * Change speed and/or throttle set points. | Speed type | Speed in m/s, -1 no change | Throttle
     * in %, -1 no change
     */
    public static final int MAV_CMD_DO_CHANGE_SPEED = 178;
    /**
     * Control the onboard camera system. | Session control | Zoom absolute | Zoom relative | Focus
     * | Shoot command | Command identity
     */
    public static final int MAV_CMD_DO_DIGICAM_CONTROL = 203;
    /**
     * Mission command to control a camera or antenna mount. | Pitch in deg | Roll in deg | Yaw in
     * deg | Altitude in m | Latitude | Longitude | Mount mode
     */
    public static final int MAV_CMD_DO_MOUNT_CONTROL = 205;
    /**
     * Set the camera trigger distance for this flight; the camera is triggered each time this
     * distance is exceeded. | Distance in m, 0 to stop
     */
    public static final int MAV_CMD_DO_SET_CAM_TRIGG_DIST = 206;
    /**
     * Trigger calibration; only one sensor at a time. | 1: gyro | 1: magnetometer | 1: ground
     * pressure | 1: radio | 1: accelerometer, 2: board level | 1: airspeed, 2: compass/motor
     * interference
     */
    public static final int MAV_CMD_PREFLIGHT_CALIBRATION = 241;
    /**
     * Request the reboot or shutdown of system components. | 1: reboot the autopilot | 1: reboot
     * the onboard computer
     */
    public static final int MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN = 246;
    /**
     * Arms / disarms a component. | 1 to arm, 0 to disarm
     */
    public static final int MAV_CMD_COMPONENT_ARM_DISARM = 400;
    /**
     * Request the home position from the vehicle; it answers with HOME_POSITION.
     */
    public static final int MAV_CMD_GET_HOME_POSITION = 410;
}
