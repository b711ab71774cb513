/*
 * Packs a change-speed mission item; the mutable speed field, 10 unless changed, is copied into
 * param2 each time it is packed.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD

class ChangeSpeed : Base() {

    var speed = 10F

    override fun packMissionItem(): msg_mission_item_int {
        return super.packMissionItem().apply {
            command = MAV_CMD.MAV_CMD_DO_CHANGE_SPEED
            param2 = speed
        }
    }
}
