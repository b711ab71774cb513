/*
 * Builds the drone's home location as a waypoint item aimed at the drone's system and component
 * ids.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD
import com.MAVLink.enums.MAV_FRAME
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.utils.MapUtils

class Home constructor(val mDrone: Drone) : Base() {

    override fun packMissionItem(): msg_mission_item_int {

        // Starts from a new message instead of super, so the frame is absolute global and the z of
        // 0 is not relative to home.
        return msg_mission_item_int().apply {
            autocontinue = 1
            command = MAV_CMD.MAV_CMD_NAV_WAYPOINT
            current = 0
            frame = MAV_FRAME.MAV_FRAME_GLOBAL.toShort()
            target_system = mDrone.sysid.toShort()
            target_component = mDrone.compid.toShort()

            // Both coordinates are read with !!, so the home position must already be known or
            // this throws NullPointerException.
            val wgsHome = MapUtils.gcj2WGSExactly(mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition?.latitude!!, mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition?.longitude!!)
            x = ((wgsHome[0]) * 1E7).toInt()
            y = ((wgsHome[1]) * 1E7).toInt()
            z = 0f
        }
    }
}
