/*
 * Starts the mission item that subclasses extend through super: a new int mission item with
 * auto-continue and relative-altitude frame already set.
 */
package com.jalrivio.pro.data.drone.mission.type

import com.MAVLink.common.msg_mission_item_int
import com.MAVLink.enums.MAV_FRAME

abstract class Base {

    open fun packMissionItem(): msg_mission_item_int {

        val msg = msg_mission_item_int()
        /*“是否自动执行下一个航点的动作，如果=1， 则执行完当前的航点动作，自动跳到下一个航点的动作”*/
        msg.autocontinue = 1
        /* 坐标系：全球相对高度 */
        msg.frame = MAV_FRAME.MAV_FRAME_GLOBAL_RELATIVE_ALT.toShort()

        return msg
    }
}
