/*
 * Packs a landing item at a map point: coordinates pass through MapUtils.gcj2WGSExactly and z
 * carries the given altitude in Base's relative frame.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.utils.MapUtils

class Land constructor(private val map2D: Map2D, private val altitude: Float) : Base(){

    override fun packMissionItem(): msg_mission_item_int {

        return super.packMissionItem().apply {
            command = MAV_CMD.MAV_CMD_NAV_LAND

            //降落只需要经纬度数据和高度数据
            val wgsMapPoint = MapUtils.gcj2WGSExactly(map2D.latitude, map2D.longitude)
            // Scaled by 1E7 and truncated, so 30.5 becomes 305000000.
            x = (wgsMapPoint[0] * 1E7).toInt()
            y = (wgsMapPoint[1] * 1E7).toInt()
            z = altitude
        }
    }
}
