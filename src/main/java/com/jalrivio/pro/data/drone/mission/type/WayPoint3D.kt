/*
 * Converts a map point through MapUtils.gcj2WGSExactly, scales it by 1E7 into x and y, and puts
 * the altitude in z, leaving the command to subclasses such as WayPoint.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.blankj.utilcode.util.LogUtils
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.utils.MapUtils

/**
 * 带有高度的地图点，为航点的父类
 */
open class WayPoint3D constructor(private val map2D: Map2D, private val altitude: Float) : Base() {

    override fun packMissionItem(): msg_mission_item_int {
        return super.packMissionItem().apply {
            val wgsMapPoint = MapUtils.gcj2WGSExactly(map2D.latitude, map2D.longitude)
            // toInt truncates toward zero, so -33.75 gives -337500000.
            x = (wgsMapPoint[0] * 1E7).toInt()
            y = (wgsMapPoint[1] * 1E7).toInt()
            LogUtils.d(x)
            LogUtils.d(y)
            z = altitude
        }
    }
}
