/*
 * Packs a digicam-control item with x set to 1.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD
import com.MAVLink.enums.MAV_FRAME

class TakePhoto : Base() {

    var speed = 10F

    override fun packMissionItem(): msg_mission_item_int {
        return super.packMissionItem().apply {
            command = MAV_CMD.MAV_CMD_DO_DIGICAM_CONTROL
            // Set after super, so Base's relative-altitude frame is replaced by the mission frame
            // for this item.
            frame = MAV_FRAME.MAV_FRAME_MISSION.toShort()
            x = 1
        }
    }

}
