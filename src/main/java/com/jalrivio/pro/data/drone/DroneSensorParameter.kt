package com.jalrivio.pro.data.drone

import java.util.Locale

/**
 * Drone sensor parameters.
 */
class DroneSensorParameter {

    companion object {
        /**
         * One decimal place; the minimum width of 2 never pads, since one decimal already takes
         * three characters (3.14159 gives "3.1", 123.456 gives "123.5"). Each getter appends its
         * unit and formats with Locale.US, so the decimal separator is always a dot; formatPitch
         * shows pitch negated.
         */
        const val FORMAT = "%2.1f"
    }

    /**
     * yaw angle
     */
    var yaw = 0f

    /**
     * pitch angle
     */
    var pitch = 0f

    /**
     * roll angle
     */
    var roll = 0f

    /**
     * horizontal velocity
     */
    var horizontalSpeed = 0f

    /**
     * airspeed
     */
    var airSpeed = 0f

    /**
     * ground speed
     */
    var groundSpeed = 0f

    /**
     * Target speed
     */
    var targetSpeed = 0f

    /**
     * temperature
     */
    var temperature = 0f

    /**
     * Gps data parameter
     */
    var droneGpsSensorParameter : DroneGpsSensorParameter =
        DroneGpsSensorParameter()

    /**
     * Unit temperature
     */
    val formatTemperature: String
        get() = String.format(Locale.US, FORMAT + "\u2103", temperature)

    /**
     * Unit horizontal speed
     */
    val formatHorizontalSpeed: String
        get() = String.format(Locale.US, FORMAT + " m/s", horizontalSpeed)

    /**
     * Unit airspeed
     */
    val formatAirSpeed: String
        get() = String.format(Locale.US, FORMAT + " m/s", airSpeed)

    /**
     * Unit ground speed
     */
    val formatGroundSpeed: String
        get() = String.format(Locale.US, FORMAT + " m/s", groundSpeed)

    /**
     * Yaw angle
     */
    val formatYaw: String
        get() = String.format(Locale.US, FORMAT + " °", yaw)

    /**
     * Pitch angle
     */
    val formatPitch: String
        get() = String.format(Locale.US, FORMAT + " °", -pitch)

    /**
     * Rolling angle
     */
    val formatRoll: String
        get() = String.format(Locale.US, FORMAT + " °", roll)
}
