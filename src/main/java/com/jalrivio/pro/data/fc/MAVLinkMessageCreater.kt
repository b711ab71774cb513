/*
 * Builds outgoing MAVLink messages; nothing here sends or stores them. Each function creates a
 * fresh message, sets the target system and usually the component from its arguments, and fills
 * the payload for one request: data streams, parameters, flight mode, mission transfer or
 * COMMAND_LONG actions. Fields that are not set keep the message class defaults. Int arguments are
 * narrowed with toShort, so values outside the field's range wrap.
 */
package com.jalrivio.pro.data.fc

import android.util.Log

import com.MAVLink.common.msg_command_long
import com.MAVLink.common.msg_heartbeat
import com.MAVLink.common.msg_mission_ack
import com.MAVLink.common.msg_mission_count
import com.MAVLink.common.msg_mission_request
import com.MAVLink.common.msg_mission_request_int
import com.MAVLink.common.msg_mission_request_list
import com.MAVLink.common.msg_mission_set_current
import com.MAVLink.common.msg_param_request_list
import com.MAVLink.common.msg_param_request_read
import com.MAVLink.common.msg_param_set
import com.MAVLink.common.msg_request_data_stream
import com.MAVLink.common.msg_set_mode
import com.MAVLink.enums.MAV_AUTOPILOT
import com.MAVLink.enums.MAV_CMD
import com.MAVLink.enums.MAV_MISSION_RESULT
import com.MAVLink.enums.MAV_MODE_FLAG
import com.MAVLink.enums.MAV_TYPE
import com.jalrivio.pro.data.drone.PaddleCheckParameter

object MAVLinkMessageCreater {
    const val TAG = "MAVLinkMessageCreater"
    /**
     * The rate also acts as the switch: any positive rate sets start_stop to 1, while zero or a
     * negative rate stops the stream. The stream id is cut to a byte before widening, so 200
     * becomes -56.
     */
    fun create_msg_request_data_stream(sysid: Int, compid: Int, stream_id: Int, rate: Int): msg_request_data_stream {
        val msg_request_data_stream = msg_request_data_stream();
        msg_request_data_stream.target_system = sysid.toShort();
        msg_request_data_stream.target_component = compid.toShort();
        msg_request_data_stream.req_message_rate = rate.toShort();
        msg_request_data_stream.req_stream_id = (stream_id).toByte().toShort();
        if (rate > 0) {
            msg_request_data_stream.start_stop = 1;
        } else {
            msg_request_data_stream.start_stop = 0;
        }
        return msg_request_data_stream;
    }

    /**
     * Marks the sender as a ground station with a generic autopilot; no target is set and all
     * other fields keep their defaults.
     */
    fun create_msg_heartbeat(): msg_heartbeat? {
        val msg = msg_heartbeat();
        msg.type = MAV_TYPE.MAV_TYPE_GCS.toShort();
        msg.autopilot = MAV_AUTOPILOT.MAV_AUTOPILOT_GENERIC.toShort();
        return msg;
    }

    /**
     * Asks the target for its whole parameter list; the built message is also written to the debug
     * log under the tag param.
     */
    fun create_msg_param_request_list(sysid: Int, compid: Int): msg_param_request_list? {
        val msg = msg_param_request_list();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        Log.d("param", "msg_param_request_list:$msg");
        return msg;
    }

    /**
     * The name goes through setParam_Id, the type code is stored as given, and the value is always
     * sent as a Float.
     */
    fun create_msg_param_set(sysid: Int, compid: Int, paramName: String, paramValue: Float, paramType: Int): msg_param_set? {
        val msg = msg_param_set();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.setParam_Id(paramName);
        msg.param_type = paramType.toShort();
        msg.param_value = paramValue;
        return msg;
    }

    /**
     * Requests one parameter by position; the index is narrowed to Short, so indices above 32767
     * wrap.
     */
    fun create_msg_param_request_read(sysid: Int, compid: Int, index: Int): msg_param_request_read {
        val msg = msg_param_request_read();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.param_index = index.toShort();
        return msg;
    }

    /**
     * Per MAVLink, an index of -1 tells the receiver to look the parameter up by param_Id rather
     * than by position.
     */
    fun create_msg_param_request_read(sysid: Int, compid: Int, param_Id: String): msg_param_request_read {
        val msg = msg_param_request_read();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.param_index = (-1).toShort();
        msg.setParam_Id(param_Id);
        return msg;
    }

    /**
     * Takes only a system id; base_mode marks a custom mode, so custom_mode carries the given mode
     * number, widened to Long.
     */
    fun create_msg_set_mode(sysid: Int, mode: Int): msg_set_mode? {
        val msg = msg_set_mode();
        msg.target_system = sysid.toShort();
        msg.base_mode = MAV_MODE_FLAG.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED.toShort();
        msg.custom_mode = mode.toLong();
        return msg;
    }

    /**
     * Announces how many mission items follow; count is assigned as an Int without narrowing.
     */
    fun create_msg_mission_count(sysid: Int, compid: Int, count: Int): msg_mission_count? {
        val msg = msg_mission_count();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.count = count;
        return msg
    }

    /**
     * The count argument is written to seq, the index of the mission item to make current.
     */
    fun create_msg_mission_set_current(sysid: Int, compid: Int, count: Int): msg_mission_set_current? {
        val msg = msg_mission_set_current();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.seq = count;
        return msg
    }

    fun create_msg_mission_request_list(sysid: Int, compid: Int): msg_mission_request_list? {
        val msg = msg_mission_request_list();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        return msg
    }

    /**
     * Requests the mission item at index; the _int variant below asks for the same item with
     * integer-scaled coordinates.
     */
    fun create_msg_mission_request(sysid: Int, compid: Int, index: Int): msg_mission_request? {
        val msg = msg_mission_request();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.seq = index;
        return msg
    }

    fun create_msg_mission_request_int(sysid: Int, compid: Int, index: Int): msg_mission_request_int? {
        val msg = msg_mission_request_int()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.seq = index
        return msg
    }

    /**
     * Always reports MAV_MISSION_ACCEPTED; no other result can be sent through this builder.
     */
    fun create_msg_mission_ack(sysid: Int, compid: Int): msg_mission_ack? {
        val msg = msg_mission_ack();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.type = MAV_MISSION_RESULT.MAV_MISSION_ACCEPTED.toShort();
        return msg
    }


    /**
     * A preflight calibration whose only variable field is param5, taken from type as a Float;
     * every other param is zero.
     */
    fun create_msg_command_long(sysid: Int, compid: Int, type: Int): msg_command_long? {
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION
        msg.confirmation = 0
        msg.param1 = 0f
        msg.param2 = 0f
        msg.param3 = 0f
        msg.param4 = 0f
        msg.param5 = type.toFloat()
        msg.param6 = 0f
        msg.param7 = 0f
        return msg
    }

    /**
     * 开始磁罗盘校准
     */
    fun create_mag_cal_command(sysid: Int, compid: Int): msg_command_long {
        // Differs from the other calibration builders only in param2 being 1.
        val magCal = msg_command_long()
        magCal.target_component = compid.toShort()
        magCal.target_system = sysid.toShort()
        magCal.command = MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION
        magCal.confirmation = 0
        magCal.param1 = 0f
        magCal.param2 = 1f
        magCal.param3 = 0f
        magCal.param4 = 0f
        magCal.param5 = 0f
        magCal.param6 = 0f
        magCal.param7 = 0f
        return magCal
    }

    /**
     * 开始空速校准
     */
    fun create_air_speed_cal_command(sysid: Int, compid: Int): msg_command_long {
        // Like the magnetometer command, except that param2 is 0 and param6 is 2.
        val airSpeedCal = msg_command_long()
        airSpeedCal.target_component = compid.toShort()
        airSpeedCal.target_system = sysid.toShort()
        airSpeedCal.command = MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION
        airSpeedCal.confirmation = 0
        airSpeedCal.param1 = 0f
        airSpeedCal.param2 = 0f
        airSpeedCal.param3 = 0f
        airSpeedCal.param4 = 0f
        airSpeedCal.param5 = 0f
        airSpeedCal.param6 = 2f
        airSpeedCal.param7 = 0f
        return airSpeedCal
    }

    /**
     * 中断校准
     */
    fun create_break_calibration_action_command(sysid: Int, compid: Int): msg_command_long {
        // Unlike the start builders, every param is zero; this all-zero calibration command is
        // what ends a running calibration.
        val cancelMsg = msg_command_long()
        cancelMsg.target_component = compid.toShort()
        cancelMsg.target_system = sysid.toShort()
        cancelMsg.command = MAV_CMD.MAV_CMD_PREFLIGHT_CALIBRATION
        cancelMsg.confirmation = 0
        cancelMsg.param1 = 0f
        cancelMsg.param2 = 0f
        cancelMsg.param3 = 0f
        cancelMsg.param4 = 0f
        cancelMsg.param5 = 0f
        cancelMsg.param6 = 0f
        cancelMsg.param7 = 0f
        return cancelMsg
    }

    /**
     * Requests the home position; all params keep their defaults.
     */
    fun create_request_home_msg_command_long(sysid: Int, compid: Int): msg_command_long? {
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_GET_HOME_POSITION
        msg.confirmation = 0
        return msg
    }

    /**
     * A param1 of 1 means arm for ARM_DISARM; this builds the same message as create_drone_unlock.
     */
    fun create_request_lock_msg_command_long(sysid: Int, compid: Int): msg_command_long? {
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM
        msg.param1 = 1f
        return msg
    }

    /**
     * Command 209 is set as a raw number; param1 to param4 take the PaddleCheckParameter fields in
     * order, and param5 to param7 keep their defaults.
     */
    fun create_msg_commond_long(sysid: Int, compid: Int, param: PaddleCheckParameter): msg_command_long? {
        val msg = msg_command_long();
        msg.target_system = sysid.toShort();
        msg.target_component = compid.toShort();
        msg.command = 209;
        msg.confirmation = 0;
        msg.param1 = param.number;
        msg.param2 = param.type;
        msg.param3 = param.throttle;
        msg.param4 = param.timeOut;
        return msg;
    }
    /**
     * Per MAVLink, a value of 1 in both param1 and param2 asks for a reboot of the autopilot and
     * of the onboard computer.
     */
    fun create_drone_reboot(sysid: Int, compid: Int): msg_command_long? {
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_PREFLIGHT_REBOOT_SHUTDOWN
        msg.confirmation = 0
        msg.param1 = 1f
        msg.param2 = 1f
        return msg
    }

    fun create_drone_unlock(sysid: Int, compid: Int): msg_command_long? {
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM
        msg.param1 = 1f
        return msg
    }

    /**
     * start taking Off
     * */
    fun create_take_off(sysid: Int, compid: Int, lat: Double, lng: Double, altitude: Float): msg_command_long? {
        // A NaN param4 leaves yaw to the vehicle's current heading mode; lat and lng are narrowed
        // to Float and the altitude goes in param7.
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_NAV_TAKEOFF
        msg.param4 = Float.NaN
        msg.param5 = lat.toFloat()
        msg.param6 = lng.toFloat()
        msg.param7 = altitude
        return msg
    }
    /**
     * start landing
     * */
    fun create_land(sysid: Int, compid: Int, lat: Double, lng: Double, altitude: Float): msg_command_long? {
        // Unlike takeoff, param4 keeps its default; the position and altitude fill param5 to
        // param7 in the same way.
        val msg = msg_command_long()
        msg.target_system = sysid.toShort()
        msg.target_component = compid.toShort()
        msg.command = MAV_CMD.MAV_CMD_NAV_LAND
        msg.param5 = lat.toFloat()
        msg.param6 = lng.toFloat()
        msg.param7 = altitude
        return msg
    }


}
