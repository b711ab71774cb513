/*
 * Turns status text from the drone into messages for the user. At construction the class reads one
 * localized string per numeric code from the given Resources into droneWaringMap. getWaringText
 * treats text that begins with a digit as a code, which may be followed by "$"-separated fields
 * that fill "$1", "$2" and so on in that code's template. Text that does not parse as a code
 * passes through unchanged. The same call records the firmware version field into
 * droneSoftVersion, so that field holds the last firmware message this instance has seen.
 */
package com.jalrivio.pro.data.drone

import android.content.res.Resources
import com.jalrivio.pro.R

/**
 * Holds per-instance state: the lookup table is filled once in init, and droneSoftVersion changes
 * as getWaringText runs. Strings are read in the locale that res has at construction, so a later
 * language change needs a new instance before it shows.
 */
class DroneWarnTextHelper(res: Resources) {
    /**
     * Maps each code declared in the companion to its template. A lookup returns null for a code
     * with no entry, such as 3, 4 or 9, which fall in gaps of the numbering. Because it is a
     * public var, callers can add entries or replace the whole map, and getWaringText uses
     * whatever the map holds at call time.
     */
    var droneWaringMap = HashMap<Int, String?>()
    /**
     * Null until getWaringText sees code 1 with at least one field. It then holds that first field
     * exactly as received, and each later message with code 1 overwrites it.
     */
    var droneSoftVersion: String? = null

    /**
     * Each code declared in the companion gets exactly one entry here, keyed by its value. A new
     * code needs both a constant and a line in this block, or it reads as unrecognized.
     */
    init {
        droneWaringMap[PROMOTE_MSG_INITAIL_MMC_CONTROLLER] = res.getString(R.string.PROMOTE_MSG_INITAIL_MMC_CONTROLLER)
        droneWaringMap[PROMOTE_MSG_FIRMWARE_VERSION_AND_RELEASE_TIME] = res.getString(R.string.PROMOTE_MSG_FIRMWARE_VERSION_AND_RELEASE_TIME)
        droneWaringMap[PROMOTE_MSG_SYNC_COMPUTURE_TIME] = res.getString(R.string.PROMOTE_MSG_SYNC_COMPUTURE_TIME)

        droneWaringMap[PROMOTE_MSG_ACC_SAMPLE_OVERTIME] = res.getString(R.string.PROMOTE_MSG_ACC_SAMPLE_OVERTIME)
        droneWaringMap[PROMOTE_MSG_ACC_NO_CALIBRATE] = res.getString(R.string.PROMOTE_MSG_ACC_NO_CALIBRATE)
        droneWaringMap[PROMOTE_MSG_ACC_CALIBRATE_NEED_REBOOT] = res.getString(R.string.PROMOTE_MSG_ACC_CALIBRATE_NEED_REBOOT)
        droneWaringMap[PROMOTE_MSG_ACC_DIFF_TOO_LARGE] = res.getString(R.string.PROMOTE_MSG_ACC_DIFF_TOO_LARGE)

        droneWaringMap[PROMOTE_MSG_GYRO_SAMPLE_OVERTIME] = res.getString(R.string.PROMOTE_MSG_GYRO_SAMPLE_OVERTIME)
        droneWaringMap[PROMOTE_MSG_GYRO_DIFF_TOO_LARGE] = res.getString(R.string.PROMOTE_MSG_GYRO_DIFF_TOO_LARGE)

        droneWaringMap[PROMOTE_MSG_COMPASS_SAMPLE_OVERTIOME] = res.getString(R.string.PROMOTE_MSG_COMPASS_SAMPLE_OVERTIOME)
        droneWaringMap[PROMOTE_MSG_COMPASS_NO_VALUE] = res.getString(R.string.PROMOTE_MSG_COMPASS_NO_VALUE)
        droneWaringMap[PROMOTE_MSG_COMPASS_NO_CALIBRATE] = res.getString(R.string.PROMOTE_MSG_COMPASS_NO_CALIBRATE)
        droneWaringMap[PROMOTE_MSG_COMPASS_OFFSET_TOO_LARGE] = res.getString(R.string.PROMOTE_MSG_COMPASS_OFFSET_TOO_LARGE)
        droneWaringMap[PROMOTE_MSG_COMPASS_LENGTH_TOO_LARGE] = res.getString(R.string.PROMOTE_MSG_COMPASS_LENGTH_TOO_LARGE)
        droneWaringMap[PROMOTE_MSG_COMPASS_DIFF_TOO_LARGE] = res.getString(R.string.PROMOTE_MSG_COMPASS_DIFF_TOO_LARGE)
        droneWaringMap[PROMOTE_MSG_COMPASS_CALIBRATE_NEED_REBOOT] = res.getString(R.string.PROMOTE_MSG_COMPASS_CALIBRATE_NEED_REBOOT)
        droneWaringMap[PROMOTE_MSG_COMPASS_IS_CALIBRATING] = res.getString(R.string.PROMOTE_MSG_COMPASS_IS_CALIBRATING)
        droneWaringMap[PROMOTE_MSG_COMPASS_CALIBRATED_XYZ] = res.getString(R.string.PROMOTE_MSG_COMPASS_CALIBRATED_XYZ)
        droneWaringMap[PROMOTE_MSG_COMPASS_CALIBRATED_FAILED] = res.getString(R.string.PROMOTE_MSG_COMPASS_CALIBRATED_FAILED)

        droneWaringMap[PROMOTE_MSG_BARO_SAMPLE_OVERTIME] = res.getString(R.string.PROMOTE_MSG_BARO_SAMPLE_OVERTIME)
        droneWaringMap[PROMOTE_MSG_BARO_ABS_ALT_DIFF_LARGE] = res.getString(R.string.PROMOTE_MSG_BARO_ABS_ALT_DIFF_LARGE)
        droneWaringMap[PROMOTE_MSG_BARO_CALIBRATE_COMPLETE] = res.getString(R.string.PROMOTE_MSG_BARO_CALIBRATE_COMPLETE)

        droneWaringMap[PROMOTE_MSG_RC_NO_CALIBRRATE] = res.getString(R.string.PROMOTE_MSG_RC_NO_CALIBRRATE)
        droneWaringMap[PROMOTE_MSG_RC_LOSS] = res.getString(R.string.PROMOTE_MSG_RC_LOSS)
        droneWaringMap[PROMOTE_MSG_RC_FUNCTION_DEPLICATE] = res.getString(R.string.PROMOTE_MSG_RC_FUNCTION_DEPLICATE)
        droneWaringMap[PROMOTE_MSG_RC_THROTTLE_MIN_VALUE_TOO_LOW] = res.getString(R.string.PROMOTE_MSG_RC_THROTTLE_MIN_VALUE_TOO_LOW)
        droneWaringMap[PROMOTE_MSG_RC_THROTTLE_MAX_VALUE_TOO_HIGH] = res.getString(R.string.PROMOTE_MSG_RC_THROTTLE_MAX_VALUE_TOO_HIGH)

        droneWaringMap[PROMOTE_MSG_HY_FUEL_GAS_SWITCH_OPENED] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_GAS_SWITCH_OPENED)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_GAS_SWITCH_CLOSED] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_GAS_SWITCH_CLOSED)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_CURRENT_LOW] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_CURRENT_LOW)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_VOLTAGE_LOW] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_VOLTAGE_LOW)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_VOLTAGE_HIGH] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_VOLTAGE_HIGH)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_LPRESSURE_LOW] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_LPRESSURE_LOW)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_LPRESSURE_HIGH] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_LPRESSURE_HIGH)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_HPRESSURE_LOW] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_HPRESSURE_LOW)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_HPRESSURE_HIGH] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_HPRESSURE_HIGH)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_STACK_TEMRERATURE_HIGH] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_STACK_TEMRERATURE_HIGH)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_LI_BATTERY_VOLTAGE_LOW] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_LI_BATTERY_VOLTAGE_LOW)
        droneWaringMap[PROMOTE_MSG_HY_FUEL_ENVIRONMENT_TEMPERATURE_LOW] = res.getString(R.string.PROMOTE_MSG_HY_FUEL_ENVIRONMENT_TEMPERATURE_LOW)

        droneWaringMap[PROMOTE_MSG_GPS_NO_3D_FIX] = res.getString(R.string.PROMOTE_MSG_GPS_NO_3D_FIX)
        droneWaringMap[PROMOTE_MSG_GPS_CONFIGURE_FAILED] = res.getString(R.string.PROMOTE_MSG_GPS_CONFIGURE_FAILED)
        droneWaringMap[PROMOTE_MSG_GPS_HIGH_HDOP] = res.getString(R.string.PROMOTE_MSG_GPS_HIGH_HDOP)
        droneWaringMap[PROMOTE_MSG_5V_BORAD_VOLATGE_ERROR] = res.getString(R.string.PROMOTE_MSG_5V_BORAD_VOLATGE_ERROR)
        droneWaringMap[PROMOTE_MSG_BATTERY_VOLATGE_ERROR] = res.getString(R.string.PROMOTE_MSG_BATTERY_VOLATGE_ERROR)
        droneWaringMap[PROMOTE_MSG_BATTERY_VOLATGE_LOW] = res.getString(R.string.PROMOTE_MSG_BATTERY_VOLATGE_LOW)

        droneWaringMap[PROMOTE_MSG_PARM_MAX_ANGLE] = res.getString(R.string.PROMOTE_MSG_PARM_MAX_ANGLE)
        droneWaringMap[PROMOTE_MSG_ATTITUDE_ANGLE_TOO_LARGE] = res.getString(R.string.PROMOTE_MSG_ATTITUDE_ANGLE_TOO_LARGE)
        droneWaringMap[PROMOTE_MSG_SAFTY_SWITCH_OFF] = res.getString(R.string.PROMOTE_MSG_SAFTY_SWITCH_OFF)
        droneWaringMap[PROMOTE_MSG_MODE_NO_ALLOW_ARMING] = res.getString(R.string.PROMOTE_MSG_MODE_NO_ALLOW_ARMING)
        droneWaringMap[PROMOTE_MSG_ADSB_THREAD_DETECT] = res.getString(R.string.PROMOTE_MSG_ADSB_THREAD_DETECT)
        droneWaringMap[PROMOTE_MSG_SIMPLE_MODE_ON] = res.getString(R.string.PROMOTE_MSG_SIMPLE_MODE_ON)
        droneWaringMap[PROMOTE_MSG_SIMPLE_MODE_OFF] = res.getString(R.string.PROMOTE_MSG_SIMPLE_MODE_OFF)
        droneWaringMap[PROMOTE_MSG_SUPER_SIMPLE_MODE_ON] = res.getString(R.string.PROMOTE_MSG_SUPER_SIMPLE_MODE_ON)
        droneWaringMap[PROMOTE_MSG_CRASH_DISARMING] = res.getString(R.string.PROMOTE_MSG_CRASH_DISARMING)

        droneWaringMap[PROMOTE_MSG_FENCE_DETECT] = res.getString(R.string.PROMOTE_MSG_FENCE_DETECT)
        droneWaringMap[PROMOTE_MSG_FENCE_OUT_POLYGON_RETURN] = res.getString(R.string.PROMOTE_MSG_FENCE_OUT_POLYGON_RETURN)
        droneWaringMap[PROMOTE_MSG_FENCE_ALT_TOO_HIGH] = res.getString(R.string.PROMOTE_MSG_FENCE_ALT_TOO_HIGH)
        droneWaringMap[PROMOTE_MSG_FENCE_POINT_INVALID] = res.getString(R.string.PROMOTE_MSG_FENCE_POINT_INVALID)
        droneWaringMap[PROMOTE_MSG_FENCE_POINT_SAVED_FAILED] = res.getString(R.string.PROMOTE_MSG_FENCE_POINT_SAVED_FAILED)
        droneWaringMap[PROMOTE_MSG_FENCE_LOAD_SUCCESSFUL] = res.getString(R.string.PROMOTE_MSG_FENCE_LOAD_SUCCESSFUL)

        droneWaringMap[PROMOTE_MSG_WAIT_SIMULATOR_DATA] = res.getString(R.string.PROMOTE_MSG_WAIT_SIMULATOR_DATA)
        droneWaringMap[PROMOTE_MSG_EMERGENCY_STOP] = res.getString(R.string.PROMOTE_MSG_EMERGENCY_STOP)
        droneWaringMap[PROMOTE_MSG_INTERLOCK_STOP] = res.getString(R.string.PROMOTE_MSG_INTERLOCK_STOP)
        droneWaringMap[PROMOTE_MSG_MOTOR_INTERLOCK_E_STOP_CONFLCT] = res.getString(R.string.PROMOTE_MSG_MOTOR_INTERLOCK_E_STOP_CONFLCT)
        droneWaringMap[PROMOTE_MSG_MOTOR_ARMDING] = res.getString(R.string.PROMOTE_MSG_MOTOR_ARMDING)
        droneWaringMap[PROMOTE_MSG_MOTOR_DISARMING] = res.getString(R.string.PROMOTE_MSG_MOTOR_DISARMING)
        droneWaringMap[PROMOTE_MSG_MOTOR_NO_LADN] = res.getString(R.string.PROMOTE_MSG_MOTOR_NO_LADN)
        droneWaringMap[PROMOTE_MSG_REACH_COMMAND_IDDEX] = res.getString(R.string.PROMOTE_MSG_REACH_COMMAND_IDDEX)
        droneWaringMap[PROMOTE_MSG_MISSING_TAKEOFF_CMD] = res.getString(R.string.PROMOTE_MSG_MISSING_TAKEOFF_CMD)
        droneWaringMap[PROMOTE_MSG_FLIGHT_PLAN_RECEIVE] = res.getString(R.string.PROMOTE_MSG_FLIGHT_PLAN_RECEIVE)
        droneWaringMap[PROMOTE_MSG_RTL_START_INDEX] = res.getString(R.string.PROMOTE_MSG_RTL_START_INDEX)
        droneWaringMap[PROMOTE_MSG_EKF_PRIMARY_CHANGED] = res.getString(R.string.PROMOTE_MSG_EKF_PRIMARY_CHANGED)
        droneWaringMap[PROMOTE_MSG_EKF_WAIT_CONVERGENT] = res.getString(R.string.PROMOTE_MSG_EKF_WAIT_CONVERGENT)
        droneWaringMap[PROMOTE_MSG_EKF_ATTITUDE_NO_READY] = res.getString(R.string.PROMOTE_MSG_EKF_ATTITUDE_NO_READY)
        droneWaringMap[PROMOTE_MSG_EKF_COMPASS_VARIANCE] = res.getString(R.string.PROMOTE_MSG_EKF_COMPASS_VARIANCE)
        droneWaringMap[PROMOTE_MSG_EKF_HOME_VARIANCE] = res.getString(R.string.PROMOTE_MSG_EKF_HOME_VARIANCE)
        droneWaringMap[PROMOTE_MSG_EKF_VARIANCE] = res.getString(R.string.PROMOTE_MSG_EKF_VARIANCE)
        droneWaringMap[PROMOTE_MSG_EKF_IMU_WITH_GPS_AID] = res.getString(R.string.PROMOTE_MSG_EKF_IMU_WITH_GPS_AID)
        droneWaringMap[PROMOTE_MSG_EKF_IMU_ORIGIN_SET] = res.getString(R.string.PROMOTE_MSG_EKF_IMU_ORIGIN_SET)
    }

    /**
     * Expects a non-empty string, since index 0 is read first. Returns one of four results: the
     * filled template for a known code, the input itself when it is not a code, the text
     * "Unrecognized Waring" for an unknown code that carries fields, or null for an unknown bare
     * code.
     */
    fun getWaringText(originalString: String): String? {
        // Only a leading digit whose code part is a whole number marks the input as a code. Other
        // text, including text that starts with a digit or with "-", is shown unchanged.
        return if (originalString[0] in '0'..'9') {
            // A "$" marks a code followed by fields. For "22$0.5$1.2", strings becomes ["22",
            // "0.5", "1.2"], so code 22 is looked up and its "$1" and "$2" take "0.5" and "1.2".
            if (originalString.contains("$")) {
                // The pattern escapes "$" because it is a regex anchor. Only trailing empty pieces
                // are dropped, so "5$$x" gives ["5", "", "x"]: "$1" becomes empty and "$2" becomes
                // "x", and each field keeps its position.
                val strings = originalString.split(Regex("\\$")).dropLastWhile { it.isEmpty() }.toTypedArray()
                // The part before the first "$" must be a whole integer, or the text shows as is.
                val warningCode = strings[0].toIntOrNull() ?: return originalString
                // The version is saved on every call that carries code 1 with fields, before the
                // map lookup and whatever its result.
                if (warningCode == PROMOTE_MSG_FIRMWARE_VERSION_AND_RELEASE_TIME) {
                    droneSoftVersion = strings[1]
                }
                // An unknown code that has fields does not pass through. The caller gets a fixed
                // English text instead of the raw input.
                if (droneWaringMap.containsKey(warningCode)) {
                    // Starts from the stored template, and each pass of the loop below fills one
                    // field number into it.
                    var returnTxt = droneWaringMap[warningCode]

                    // Replaces placeholders in order of field number. In a Kotlin string, "$$i" is
                    // a literal "$" followed by the value of i, giving "$1", "$2" and so on.
                    // String.replace changes every occurrence, so a placeholder used twice gets
                    // the same field both times. A field with no matching placeholder is ignored,
                    // and a placeholder with no field stays as written.
                    for (i in 1 until strings.size) {
                        returnTxt = returnTxt?.replace("$$i", strings[i])
                    }
                    // Null here only if the map holds null for this key, since containsKey already
                    // confirmed the key is present.
                    returnTxt
                } else {
                    "Unrecognized Waring"
                }
            } else {
                // A bare code must be all digits, or the text shows as is. No placeholders are
                // filled here, so any "$n" in the template shows as written.
                droneWaringMap[originalString.toIntOrNull() ?: return originalString]
            }
        } else {
            // Text that does not start with a digit, such as free-form status, reaches the user as
            // received.
            originalString
        }
    }

    /**
     * Codes are plain vals rather than const, so other code reads them as companion properties.
     * Gaps in the sequence have no entry in the map.
     */
    companion object {
        const val TAG = "DroneWarnTextHelper"

        val PROMOTE_MSG_INITAIL_MMC_CONTROLLER = 0
        /**
         * The only code with a side effect in getWaringText: when it arrives with fields, its
         * first field is saved as droneSoftVersion.
         */
        val PROMOTE_MSG_FIRMWARE_VERSION_AND_RELEASE_TIME = 1
        val PROMOTE_MSG_SYNC_COMPUTURE_TIME = 2
        val PROMOTE_MSG_ACC_SAMPLE_OVERTIME = 5
        val PROMOTE_MSG_ACC_NO_CALIBRATE = 6
        val PROMOTE_MSG_ACC_CALIBRATE_NEED_REBOOT = 7
        val PROMOTE_MSG_ACC_DIFF_TOO_LARGE = 8
        val PROMOTE_MSG_GYRO_SAMPLE_OVERTIME = 10
        val PROMOTE_MSG_GYRO_DIFF_TOO_LARGE = 11
        val PROMOTE_MSG_COMPASS_SAMPLE_OVERTIOME = 14
        val PROMOTE_MSG_COMPASS_NO_VALUE = 15
        val PROMOTE_MSG_COMPASS_NO_CALIBRATE = 16
        val PROMOTE_MSG_COMPASS_OFFSET_TOO_LARGE = 17
        val PROMOTE_MSG_COMPASS_LENGTH_TOO_LARGE = 18
        val PROMOTE_MSG_COMPASS_DIFF_TOO_LARGE = 19
        val PROMOTE_MSG_COMPASS_CALIBRATE_NEED_REBOOT = 20
        val PROMOTE_MSG_COMPASS_IS_CALIBRATING = 21
        val PROMOTE_MSG_COMPASS_CALIBRATED_XYZ = 22
        val PROMOTE_MSG_COMPASS_CALIBRATED_FAILED = 23
        val PROMOTE_MSG_BARO_SAMPLE_OVERTIME = 25
        val PROMOTE_MSG_BARO_ABS_ALT_DIFF_LARGE = 26
        val PROMOTE_MSG_BARO_CALIBRATE_COMPLETE = 27
        val PROMOTE_MSG_RC_NO_CALIBRRATE = 30
        val PROMOTE_MSG_RC_LOSS = 31
        val PROMOTE_MSG_RC_FUNCTION_DEPLICATE = 32
        val PROMOTE_MSG_RC_THROTTLE_MIN_VALUE_TOO_LOW = 33
        val PROMOTE_MSG_RC_THROTTLE_MAX_VALUE_TOO_HIGH = 34
        val PROMOTE_MSG_HY_FUEL_GAS_SWITCH_OPENED = 37
        val PROMOTE_MSG_HY_FUEL_GAS_SWITCH_CLOSED = 38
        val PROMOTE_MSG_HY_FUEL_CURRENT_LOW = 39
        val PROMOTE_MSG_HY_FUEL_VOLTAGE_LOW = 40
        val PROMOTE_MSG_HY_FUEL_VOLTAGE_HIGH = 41
        val PROMOTE_MSG_HY_FUEL_LPRESSURE_LOW = 42
        val PROMOTE_MSG_HY_FUEL_LPRESSURE_HIGH = 43
        val PROMOTE_MSG_HY_FUEL_HPRESSURE_LOW = 44
        val PROMOTE_MSG_HY_FUEL_HPRESSURE_HIGH = 45
        val PROMOTE_MSG_HY_FUEL_STACK_TEMRERATURE_HIGH = 46
        val PROMOTE_MSG_HY_FUEL_LI_BATTERY_VOLTAGE_LOW = 47
        val PROMOTE_MSG_HY_FUEL_ENVIRONMENT_TEMPERATURE_LOW = 48
        val PROMOTE_MSG_GPS_NO_3D_FIX = 50
        val PROMOTE_MSG_GPS_CONFIGURE_FAILED = 51
        val PROMOTE_MSG_GPS_HIGH_HDOP = 52
        val PROMOTE_MSG_5V_BORAD_VOLATGE_ERROR = 55
        val PROMOTE_MSG_BATTERY_VOLATGE_ERROR = 56
        val PROMOTE_MSG_BATTERY_VOLATGE_LOW = 57
        val PROMOTE_MSG_PARM_MAX_ANGLE = 60
        val PROMOTE_MSG_ATTITUDE_ANGLE_TOO_LARGE = 61
        val PROMOTE_MSG_SAFTY_SWITCH_OFF = 62
        val PROMOTE_MSG_MODE_NO_ALLOW_ARMING = 63
        val PROMOTE_MSG_ADSB_THREAD_DETECT = 65
        val PROMOTE_MSG_SIMPLE_MODE_ON = 68
        val PROMOTE_MSG_SIMPLE_MODE_OFF = 69
        val PROMOTE_MSG_SUPER_SIMPLE_MODE_ON = 70
        val PROMOTE_MSG_CRASH_DISARMING = 73
        val PROMOTE_MSG_FENCE_DETECT = 75
        val PROMOTE_MSG_FENCE_OUT_POLYGON_RETURN = 76
        val PROMOTE_MSG_FENCE_ALT_TOO_HIGH = 77
        val PROMOTE_MSG_FENCE_POINT_INVALID = 78
        val PROMOTE_MSG_FENCE_POINT_SAVED_FAILED = 79
        val PROMOTE_MSG_FENCE_LOAD_SUCCESSFUL = 80
        val PROMOTE_MSG_WAIT_SIMULATOR_DATA = 85
        val PROMOTE_MSG_EMERGENCY_STOP = 87
        val PROMOTE_MSG_INTERLOCK_STOP = 88
        val PROMOTE_MSG_MOTOR_INTERLOCK_E_STOP_CONFLCT = 89
        val PROMOTE_MSG_MOTOR_ARMDING = 90
        val PROMOTE_MSG_MOTOR_DISARMING = 91
        val PROMOTE_MSG_MOTOR_NO_LADN = 92
        val PROMOTE_MSG_REACH_COMMAND_IDDEX = 95
        val PROMOTE_MSG_MISSING_TAKEOFF_CMD = 96
        val PROMOTE_MSG_FLIGHT_PLAN_RECEIVE = 97
        val PROMOTE_MSG_RTL_START_INDEX = 98
        val PROMOTE_MSG_EKF_PRIMARY_CHANGED = 105
        val PROMOTE_MSG_EKF_WAIT_CONVERGENT = 106
        val PROMOTE_MSG_EKF_ATTITUDE_NO_READY = 107
        val PROMOTE_MSG_EKF_COMPASS_VARIANCE = 108
        val PROMOTE_MSG_EKF_HOME_VARIANCE = 109
        val PROMOTE_MSG_EKF_VARIANCE = 110
        val PROMOTE_MSG_EKF_IMU_WITH_GPS_AID = 111
        /**
         * The highest code. A larger value such as 113 has no entry, so it reads as "Unrecognized
         * Waring" with fields or as null without them.
         */
        val PROMOTE_MSG_EKF_IMU_ORIGIN_SET = 112
    }
}
