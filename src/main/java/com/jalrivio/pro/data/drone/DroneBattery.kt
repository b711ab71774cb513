/*
 * Stores voltage, current and remaining-capacity readings, where -1 marks an unset voltage or
 * current, and formats them for display. The getters clamp capacity to 0–100 and show non-positive
 * values as zero.
 */
package com.jalrivio.pro.data.drone

import java.util.Locale

/**
 * 无人机 电池
 */
class DroneBattery {

    // 电压 伏特
    var mVolt: Float = -1f
    // 电流 安培
    var battCurrent: Float = -1f

    // 低电压报警值
    var mLowVoltWarnValue: Float = 22.3f
    // 剩余电池容量. 百分比
    var mRemainBatteryQuantity: Float = 0f


    val correctRemainBatteryQuantity: String
        get() {
            return when {
                // A value of 100 or more shows "100%" and a value of 0 or less shows "0.0%".
                // Anything in between uses the Float's own text, so 57.5 shows "57.5%".
                mRemainBatteryQuantity >= 100 -> {
                    "100%"
                }
                mRemainBatteryQuantity <= 0 -> {
                    "0.0%"
                }
                else -> {
                    "$mRemainBatteryQuantity%"
                }
            }
        }

    val formatVolt: String
        get() {
            // Non-positive values, including the unset -1, show "0.0 V"; otherwise 22.34 gives
            // "22.3 V".
            return if (mVolt <= 0) {
                "0.0 V"
            } else {
                String.format(Locale.US, "%2.1f", mVolt) + " V"
            }
        }

    val formatBatteryCurrent: String
        get() {
            // Follows the same rule as voltage, but the unit has no space before it, so 12.06
            // gives "12.1A".
            return if (battCurrent <= 0) {
                "0.0 A"
            } else {
                String.format(Locale.US, "%2.1f", battCurrent) + "A"
            }
        }


}
