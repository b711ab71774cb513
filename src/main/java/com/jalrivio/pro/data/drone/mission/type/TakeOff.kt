/*
 * Packs a takeoff item whose only own field is z, the climb altitude, 10 by default, in Base's
 * relative frame.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD

class TakeOff constructor(private val altitude : Float = 10F) : Base() {

    override fun packMissionItem(): msg_mission_item_int {

        return super.packMissionItem().apply {

            command = MAV_CMD.MAV_CMD_NAV_TAKEOFF
            z = altitude
        }
    }
}
