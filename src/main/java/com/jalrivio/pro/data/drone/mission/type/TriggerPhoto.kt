/*
 * Packs a camera trigger-distance item in the mission frame, replacing Base's frame after super.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD
import com.MAVLink.enums.MAV_FRAME

class TriggerPhoto constructor(private val triggerDist: Int = -1) : Base() {

    var speed = 1F

    override fun packMissionItem(): msg_mission_item_int {
        return super.packMissionItem().apply {
            command = MAV_CMD.MAV_CMD_DO_SET_CAM_TRIGG_DIST
            frame = MAV_FRAME.MAV_FRAME_MISSION.toShort()
            // The default -1 is sent as -1.0; a distance of 20 would be 20.0.
            param1 = triggerDist.toFloat()
        }
    }

}
