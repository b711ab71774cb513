package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_CMD

class Yaw constructor(private val yawAngle: Int = 0) : Base() {

    override fun packMissionItem(): msg_mission_item_int {

        return super.packMissionItem().apply {
            command = MAV_CMD.MAV_CMD_CONDITION_YAW

            /**
             * param1: target angle
             * param2: speed during yaw change:[deg per second]
             * param3: direction (-1:ccw, 1:cw)
             * param4: 是否是相对角度 (1:yes, 0:no)
             */
            param1 = yawAngle.toFloat()
            // param4 stays 0, so yawAngle is an absolute heading; the turn is always clockwise at
            // 60 deg/s.
            param2 = 60F
            param3 = 1F
            z = 2F
        }
    }
}
