/*
 * Packs a mount-control item: the integer pitch angle, 0 by default, becomes param1 as a float,
 * and param3 is fixed at -1.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD

class Pitch constructor(private val pitchAngle: Int = 0) : Base() {

    override fun packMissionItem(): msg_mission_item_int {

        return super.packMissionItem().apply {
            command = MAV_CMD.MAV_CMD_DO_MOUNT_CONTROL

            param1 = pitchAngle.toFloat()
            param3 = -1F
        }
    }
}
