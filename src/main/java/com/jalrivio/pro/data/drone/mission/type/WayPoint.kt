/*
 * Turns a MissionWayPoint into a waypoint item: WayPoint3D fills coordinates and altitude, then
 * this adds the command and the delay.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil

/**
 * map2D is read with !! at construction, so a MissionWayPoint without it throws before any packing
 * happens.
 */
class WayPoint constructor(private val missionWayPoint: MissionWayPoint) : WayPoint3D(missionWayPoint.map2D!!, missionWayPoint.altitude.toFloat()) {

    override fun packMissionItem(): msg_mission_item_int {

        return super.packMissionItem().apply {
            LogUtil.d(TAG, "x=$x, y=$y, z=$z")

            command = MAV_CMD.MAV_CMD_NAV_WAYPOINT
            //param1: 在航点的停留时间
            param1 = missionWayPoint.delay.toFloat()
        }
    }

    companion object {
        const val TAG = "WayPoint"
    }
}
