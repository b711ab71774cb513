package com.jalrivio.pro.data.drone

import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.map.AMapImpl

import java.util.Locale

/**
 * Describe: 无人机 GPS、传感器参数
 */
class DroneGpsSensorParameter {

    /**
     * These values follow the MAVLink GPS_FIX_TYPE numbering.
     */
    companion object {
        // Position lock type : no GPS connected
        const val GPS_FIX_TYPE_NO_GPS = 0
        // Position lock type : no position lock
        const val GPS_FIX_TYPE_NO_FIX = 1
        // Position lock type : 2D position lock
        const val LOCK_2D = 2
        // Position lock type : 3D position lock
        const val LOCK_3D = 3
        // Position lock type : 3D DGPS position lock
        const val LOCK_3D_DGPS_LOCK = 4
        // Position lock type : 3D RTK float position lock
        const val LOCK_3D_RTK_GPS_LOCK_FLOAT = 5
        // Position lock type : 3D RTK Fixed position lock
        const val LOCK_3D_RTK_GPS_LOCK_FIXED = 6

        /**
         * 0, 1, -1 and any unknown value all map to "NO LOCK".
         */
        fun getLockTypeDesc(type: Int): String {
            return when (type) {
                LOCK_2D -> "LOCK_2D"
                LOCK_3D -> "LOCK_3D"
                LOCK_3D_DGPS_LOCK -> "LOCK_3D_DGPS_LOCK"
                LOCK_3D_RTK_GPS_LOCK_FLOAT -> "LOCK_3D_RTK_GPS_LOCK_FLOAT"
                LOCK_3D_RTK_GPS_LOCK_FIXED -> "LOCK_3D_RTK_GPS_LOCK_FIXED"
                else -> "NO LOCK"
            }
        }
    }

    // 卫星数量
    var satelliteCount = -1

    // GPS定位类型，-1 表示无
    var fixType = -1

    // 层 Divisor
    var mLevelDivisor = 0.0f
    // 垂直 Divisor
    var mVerticalDivisor = 0.0f
    // 垂直速度
    var verticalSpeed = 0.0f
    // 高度
    var altitude = 0.0f
    // 绝对高度
    var absoluteAlt = 0.0f
    // 无人机位置
    var dronePosition: Map2D = Map2D(
            AMapImpl.defaultMap2D.getLongitude(),
            AMapImpl.defaultMap2D.getLatitude()
    )

    /**
     * This starts at the default map point, the same as dronePosition, until it is set.
     */
    var homePosition: Map2D = Map2D(
            AMapImpl.defaultMap2D.getLongitude(),
            AMapImpl.defaultMap2D.getLatitude()
    )

    fun getFormatVerticalSpeed(): String {
        // Locale.US forces '.' as the decimal sign. Width 2 never pads here, e.g. 3.46 becomes
        // "3.5m/s".
        return String.format(Locale.US, "%2.1fm/s", verticalSpeed)
    }

    val formatAltitude: String get() {
        // For example, 12.34 becomes "12.3m".
        return String.format(Locale.US, "%2.1fm", altitude)
    }

    val formatAbsoluteAltitude: String get() {
        return String.format(Locale.US, "%2.1fm", absoluteAlt)
    }
}
