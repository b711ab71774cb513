/*
 * Keeps the latest eight RC input channel values and eight servo output values copied from MAVLink
 * messages. Entries stay null until the first matching message arrives.
 */
package com.jalrivio.pro.data.drone

import com.MAVLink.common.msg_rc_channels
import com.MAVLink.common.msg_servo_output_raw

class DroneRc {
    var MAV_RC_IN = arrayOfNulls<Int>(8)
    var MAV_RC_OUT = arrayOfNulls<Int>(8)

    /**
     * Raw channels 1 to 8 go to indices 0 to 7; channels beyond 8 in the message are not copied.
     */
    fun setupRcInValue(msg : msg_rc_channels){
        MAV_RC_IN[0] = msg.chan1_raw
        MAV_RC_IN[1] = msg.chan2_raw
        MAV_RC_IN[2] = msg.chan3_raw
        MAV_RC_IN[3] = msg.chan4_raw
        MAV_RC_IN[4] = msg.chan5_raw
        MAV_RC_IN[5] = msg.chan6_raw
        MAV_RC_IN[6] = msg.chan7_raw
        MAV_RC_IN[7] = msg.chan8_raw
    }

    /**
     * Servo outputs 1 to 8 go to indices 0 to 7, and each call overwrites all eight.
     */
    fun setupRcOutValue(msg: msg_servo_output_raw){
        MAV_RC_OUT[0] = msg.servo1_raw
        MAV_RC_OUT[1] = msg.servo2_raw
        MAV_RC_OUT[2] = msg.servo3_raw
        MAV_RC_OUT[3] = msg.servo4_raw
        MAV_RC_OUT[4] = msg.servo5_raw
        MAV_RC_OUT[5] = msg.servo6_raw
        MAV_RC_OUT[6] = msg.servo7_raw
        MAV_RC_OUT[7] = msg.servo8_raw
    }
}
