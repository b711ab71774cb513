package com.jalrivio.pro.data.drone

import android.content.res.Resources
import com.jalrivio.pro.R

/**
 * Drone status
 */
class DroneState {

    /**
     * flight mode
     */
    var mFlyMode = 100

    /**
     * Whether it has been unlocked
     */
    var isElectricalMachineryLockOn = false

    /**
     * Whether to unlock safety switch
     */
    var isSafeSwitchOn = false

    /**
     * Have you taken off
     */
    var isFlying = false

    /**
     * Flight time
     */
    var flyTime : Long = 0

    /**
     * Is it connected to remote control
     */
    var isRcConnecting = false

    /**
     * Flight mode map
     */
    var flyModeMap: HashMap<Int, Int>

    /**
     * Motor lock status text information
     */
    fun getElectricalMachineryLockStatusTextInfo(resources: Resources): String {
        // True means unlocked, per the field doc, so the true branch picks the unlock text.
        return if (isElectricalMachineryLockOn) {
            resources.getString(R.string.main_motor_unlock)
        } else {
            resources.getString(R.string.main_motor_lock)
        }
    }

    /**
     * Safety switch status text information
     */
    fun getSafeSwitchTextInfo(resources: Resources): String {
        return if (isSafeSwitchOn) {
            resources.getString(R.string.main_safety_open)
        } else {
            resources.getString(R.string.main_safety_close)
        }
    }

    /**
     * Flight status text display
     */
    fun getFlyingTextInfo(resources: Resources): String {
        return if (isFlying) {
            resources.getString(R.string.main_in_flying)
        } else {
            resources.getString(R.string.main_in_awaiting)
        }
    }

    /**
     * Displays the connection status icon of the remote control
     */
    val rcStatusIcon: Int
        get() = if (isRcConnecting) {
            R.drawable.main_title_status_s_rc_svg
        } else {
            R.drawable.main_title_nc_status_s_rc_svg
        }

    /**
     * Null when mFlyMode has no entry in flyModeMap; the default mode 100 is mapped to
     * R.string.unknow, so a fresh instance still yields a resource.
     */
    val flyMode: Int?
        get() = flyModeMap[mFlyMode]


    /**
     * Maps flight mode codes to their name resources
     */
    init {
        // Keys must equal the codes stored in mFlyMode exactly; any code not listed here makes
        // flyMode return null.
        flyModeMap = HashMap()
        flyModeMap[1] = R.string.acro_mode
        flyModeMap[131072] = R.string.set_height_mode
        flyModeMap[67371008] = R.string.fly_line_mode
        flyModeMap[4] = R.string.guide_mode
        flyModeMap[50593792] = R.string.hover_mode
        flyModeMap[84148224] = R.string.go_back_mode
        flyModeMap[458752] = R.string.stabilize_mode
        flyModeMap[9] = R.string.landing_mode
        flyModeMap[11] = R.string.drift_mode
        flyModeMap[13] = R.string.sport_mode
        flyModeMap[14] = R.string.flip_mode
        flyModeMap[15] = R.string.auto_tuning_mode
        flyModeMap[196608] = R.string.gps_mode
        flyModeMap[17] = R.string.stop_mode
        flyModeMap[100] = R.string.unknow
    }
}
