/*
 * Routes each incoming MAVLink message by its message id to a private handler. The handler copies
 * decoded fields into the shared Drone model, and most handlers then post an event code through
 * Drone.postMessage so listeners can refresh. Mission, parameter, RC and servo messages are passed
 * whole to the Drone's own sub-objects. Across calls the dispatcher keeps a little state of its
 * own: the last status text and when it arrived, the take-off timestamp, a photo counter, a
 * first-heartbeat flag and a polling subscription for the home point. The GPS raw handler starts
 * that poll when a new fix type of 2 or more appears, and the home position handler stops it, so
 * these two handlers work as a pair.
 */
package com.jalrivio.pro.data.fc

import android.text.TextUtils

import com.MAVLink.Messages.MAVLinkMessage
import com.MAVLink.ardupilotmega.msg_autopilot_version_request
import com.MAVLink.ardupilotmega.msg_camera_feedback
import com.MAVLink.ardupilotmega.msg_chip_id
import com.MAVLink.ardupilotmega.msg_imu_init_ok
import com.MAVLink.common.msg_attitude
import com.MAVLink.common.msg_autopilot_version
import com.MAVLink.common.msg_battery_status
import com.MAVLink.common.msg_command_ack
import com.MAVLink.common.msg_command_long
import com.MAVLink.common.msg_distance_sensor
import com.MAVLink.common.msg_extended_sys_state
import com.MAVLink.common.msg_global_position_int
import com.MAVLink.common.msg_gps_raw_int
import com.MAVLink.common.msg_gps_status
import com.MAVLink.common.msg_heartbeat
import com.MAVLink.common.msg_home_position
import com.MAVLink.common.msg_param_value
import com.MAVLink.common.msg_rc_channels
import com.MAVLink.common.msg_scaled_pressure
import com.MAVLink.common.msg_servo_output_raw
import com.MAVLink.common.msg_statustext
import com.MAVLink.common.msg_sys_status
import com.MAVLink.common.msg_vfr_hud
import com.MAVLink.enums.MAV_CMD
import com.blankj.utilcode.util.LogUtils
import com.jalrivio.pro.App
import com.jalrivio.pro.R
import com.jalrivio.pro.bean.RxBusEvent
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.DroneGpsSensorParameter
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.RxBus
import com.jalrivio.pro.utils.SysLogUtil
import com.talvora.HexDump

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.experimental.and

/**
 * Every handler writes into the Drone given here. Most writes go to its sub-objects through safe
 * calls, so a null sub-object silently skips that write while the event is usually still posted.
 */
class MAVLinkMessageDispatcher(private val mDrone: Drone) {

    companion object {
        private const val TAG = "MAVLinkMessageDispatcher"
    }

    /**
     * Holds the text and arrival time of the last status text that was accepted. They are used to
     * drop an identical text that arrives within 300 ms.
     */
    private var mWarnText: String? = null
    private var mWarnStartTime: Long = 0
    /**
     * Holds the wall-clock time of the first heartbeat that reports system_status 4. Zero means
     * not flying, and flight time is measured from this value.
     */
    private var takeOffTime: Long = 0
    /**
     * Subscription that asks the vehicle for its home point every 3 seconds. It is started by a
     * new GPS fix type and disposed when a home position arrives or the fix type changes again.
     */
    private var homeRequestDisposable: Disposable? = null

    /**
     * 是否是连接后第一次获取version信息
     */
    private var isFirstGetVersion = true

    /**
     * Starts at 1 and is reset to 1 by any heartbeat whose status is not flying. While it is 1,
     * the next camera feedback opens a new pose file name.
     */
    private var mCurrentTakePhotoCount = 1

    /**
     * Formats wall-clock time as a 14-digit year-to-second stamp in the device's default locale,
     * used as the pose file name.
     */
    private var format = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

    /**
     * A null message falls through the when because its msgid is null, and ids that are not listed
     * are ignored. Each branch casts to the concrete class chosen by the id, so a message whose id
     * and class disagree would throw ClassCastException.
     */
    fun dispatcher(mavLinkMessage: MAVLinkMessage?) {

        when (mavLinkMessage?.msgid) {
            msg_heartbeat.MAVLINK_MSG_ID_HEARTBEAT -> dispatcherHeartbeatMessage(mavLinkMessage)
            msg_param_value.MAVLINK_MSG_ID_PARAM_VALUE -> dispatcherParamValueMessage(mavLinkMessage)
            msg_sys_status.MAVLINK_MSG_ID_SYS_STATUS -> dispatcherSysStatusMessage(mavLinkMessage)
            msg_extended_sys_state.MAVLINK_MSG_ID_EXTENDED_SYS_STATE -> {
                dispatcherExtendedSysStateMessage(mavLinkMessage)

            }
            msg_command_ack.MAVLINK_MSG_ID_COMMAND_ACK -> dispatcherAckMessage(mavLinkMessage)

            msg_rc_channels.MAVLINK_MSG_ID_RC_CHANNELS -> dispatcherRcChannelsMessage(mavLinkMessage)

            msg_autopilot_version.MAVLINK_MSG_ID_AUTOPILOT_VERSION -> dispatcherFcVersionMessage(mavLinkMessage)
            msg_chip_id.MAVLINK_MSG_ID_CHIP_ID -> dispatcherChipIdMessage(mavLinkMessage)

            msg_statustext.MAVLINK_MSG_ID_STATUSTEXT -> dispatcherStatusTextMessage(mavLinkMessage)//253
            msg_servo_output_raw.MAVLINK_MSG_ID_SERVO_OUTPUT_RAW -> dispatcherServoOutputRawMessage(mavLinkMessage)//36

            // mission item, mission item int, count, current, request, request int, item reached, ack
            39, 73, 44, 42, 40, 51, 46, 47 -> dispatcherWayPointMissionMessage(mavLinkMessage)
            msg_camera_feedback.MAVLINK_MSG_ID_CAMERA_FEEDBACK -> dispatcherCameraFeedBackMessage(mavLinkMessage)

            msg_imu_init_ok.MAVLINK_MSG_ID_IMU_INIT_OK -> {
                dispatcherImuInitMessage(mavLinkMessage)
            }
            msg_battery_status.MAVLINK_MSG_ID_BATTERY_STATUS -> dispatcherBatteryStatusMessage(mavLinkMessage)
            msg_home_position.MAVLINK_MSG_ID_HOME_POSITION -> dispatcherHomePositionMessage(mavLinkMessage)
            msg_distance_sensor.MAVLINK_MSG_ID_DISTANCE_SENSOR -> dispatcherDistanceSensorMessage(mavLinkMessage)//132
            msg_vfr_hud.MAVLINK_MSG_ID_VFR_HUD -> dispatcherVfrHudMessage(mavLinkMessage)//74
            msg_gps_status.MAVLINK_MSG_ID_GPS_STATUS -> dispatcherGpsStatusMessage(mavLinkMessage)
            msg_gps_raw_int.MAVLINK_MSG_ID_GPS_RAW_INT -> dispatcherGpsRawMessage(mavLinkMessage)//24
            msg_global_position_int.MAVLINK_MSG_ID_GLOBAL_POSITION_INT -> dispatcherGlobalPositionMessage(mavLinkMessage)//33
            msg_attitude.MAVLINK_MSG_ID_ATTITUDE -> dispatcherAttitudeMessage(mavLinkMessage)//30
            msg_scaled_pressure.MAVLINK_MSG_ID_SCALED_PRESSURE -> dispatcherPressureSensorMessage(mavLinkMessage)//29
        }
    }

    /**
     * Stores battery_remaining as received, without scaling, and posts no event.
     */
    private fun dispatcherBatteryStatusMessage(mavLinkMessage: MAVLinkMessage?) {
        val batteryStatusMessage = mavLinkMessage as msg_battery_status
        mDrone.mDroneBattery?.mRemainBatteryQuantity = batteryStatusMessage.battery_remaining
    }

    /**
     * Posts MSG_ID_DRONE_FORM_MODE only when vtol_state differs from the stored formMode, so
     * repeated identical states cause no event.
     */
    private fun dispatcherExtendedSysStateMessage(mavLinkMessage: MAVLinkMessage?) {
        val newMessage = mavLinkMessage as msg_extended_sys_state
        log(newMessage.toString())
        mDrone.apply {
            if (newMessage.vtol_state != this.formMode) {
                this.formMode = newMessage.vtol_state
                Drone.postMessage(EventCode.MSG_ID_DRONE_FORM_MODE)
            }
        }
    }


    private fun dispatcherAckMessage(mavLinkMessage: MAVLinkMessage?) {
        val newMessage = mavLinkMessage as msg_command_ack
        val command = newMessage.command
        // Only acks of the arm/disarm command are forwarded. All others are dropped.
        if (command == MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM) {
            // The payload is the command constant itself, not the ack result. Listeners therefore
            // learn that an arm/disarm ack arrived, but not its outcome.
            RxBus.post(RxBusEvent(EventCode.MSG_MAV_ACK, MAV_CMD.MAV_CMD_COMPONENT_ARM_DISARM))
        }
    }

    /**
     * APP_PARAM_INIT moves from -1 to 1 on the first such message and to 0 whenever Imu_init
     * equals 1. Example: a first message with Imu_init 0 leaves it at 1, and a later one with
     * Imu_init 1 sets it to 0. Nothing in this handler raises it back to 1 after that.
     */
    private fun dispatcherImuInitMessage(mavLinkMessage: MAVLinkMessage?) {
        val imuInitStatusMessage = mavLinkMessage as msg_imu_init_ok
        if (AppConfig.APP_PARAM_INIT == -1) {
            AppConfig.APP_PARAM_INIT = 1
        }
        LogUtils.d(TAG, "Imu_init:" + imuInitStatusMessage.Imu_init.toInt())
        if (imuInitStatusMessage.Imu_init.toInt() == 1) {
            AppConfig.APP_PARAM_INIT = 0
        }
    }

    /**
     * 获取飞机ID信息
     */
    private fun dispatcherChipIdMessage(mavLinkMessage: MAVLinkMessage?) {
        LogUtil.d(TAG, "收到飞机id信息")

        val chipIdMessage = mavLinkMessage as msg_chip_id
        // Each of the four chip_unique_id words is converted to bytes and then to hex text. The
        // four strings are joined in index order to form the drone id.
        val unique1 = HexDump.toHexString(HexDump.toByteArray(chipIdMessage.chip_unique_id[0].toInt()))
        val unique2 = HexDump.toHexString(HexDump.toByteArray(chipIdMessage.chip_unique_id[1].toInt()))
        val unique3 = HexDump.toHexString(HexDump.toByteArray(chipIdMessage.chip_unique_id[2].toInt()))
        val unique4 = HexDump.toHexString(HexDump.toByteArray(chipIdMessage.chip_unique_id[3].toInt()))
        val droneId = "$unique1$unique2$unique3$unique4"

        LogUtil.d(TAG, "droneId:$droneId")

        mDrone.mDroneId = droneId

        // Posted after the id is stored, so listeners read the new value.
        Drone.postMessage(EventCode.MSG_ID_DRONE)

    }


    /**
     * 拍照反馈
     */
    private fun dispatcherCameraFeedBackMessage(mavLinkMessage: MAVLinkMessage?) {
        val newMessage = mavLinkMessage as msg_camera_feedback
        // Only the first feedback after a counter reset makes a new pose file name from the
        // current time; later feedbacks keep the same name. The counter is incremented before it
        // is shown and saved, so the first photo is saved with count 2. Example: after a reset to
        // 1, the first feedback names the file and saves count 2, and the next saves 3.
        if (mCurrentTakePhotoCount == 1) {
            format.apply {
                val photoRecordName = format.format(Date(System.currentTimeMillis()))
                if (photoRecordName != null) {
                    AppConfig.POSE_FILE_NAME = "$photoRecordName.txt"
                }
            }
        }
        mCurrentTakePhotoCount++
        mDrone.mDroneWarnText?.mWarnMessageType = 17
        mDrone.mDroneWarnText?.mWarnMessage = "current take photo count:$mCurrentTakePhotoCount(${newMessage.img_idx})"
        Drone.postMessage(EventCode.MSG_ID_REMIND)
        // Saves the position and yaw exactly as the message reports them; no coordinate conversion
        // happens here, unlike the home and global position handlers.
        mDrone.savePoseFile(mCurrentTakePhotoCount, newMessage.lng, newMessage.lat, newMessage.alt_msl, newMessage.yaw)
        // MSG_ID_REMIND is posted a second time, after the pose has been saved.
        Drone.postMessage(EventCode.MSG_ID_REMIND)
        LogUtil.d(TAG, "cameraFeedBack : $newMessage")

    }


    /**
     * Handle paddle check message
     */
    private fun dispatcherPaddleCheckMessage(mavLinkMessage: MAVLinkMessage?) {
        val newMessage = mavLinkMessage as msg_command_long
        LogUtil.d("paddle", "resave msg : $newMessage")
    }


    /**
     * 收到home 点消息
     */
    private fun dispatcherHomePositionMessage(mavLinkMessage: MAVLinkMessage?) {
        // Once a home point is recorded, later home messages are ignored. This lasts until the GPS
        // raw handler clears the flag on a fix type change.
        if (AppConfig.isLocationHome()) {
            return
        }
        val newMessage = mavLinkMessage as msg_home_position
        // Divides the 1E7-scaled integer degrees, so 225000000 becomes 22.5, then converts from
        // WGS-84 to GCJ-02. Map2D receives point[1] first and point[0] second, and that order must
        // stay matched to what wgs2GCJ returns.
        val point = MapUtils.wgs2GCJ(newMessage.latitude / 1E7, newMessage.longitude / 1E7)
        val droneHomeLatLng = Map2D(point[1], point[0])

        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition = droneHomeLatLng

        log("已记录home点位置")
        // The flag is set before the default map centre moves, so any further home message returns
        // at the top.
        AppConfig.setLocationHome(true)
        AMapImpl.defaultMap2D.longitude = droneHomeLatLng.longitude
        AMapImpl.defaultMap2D.latitude = droneHomeLatLng.latitude

        SysLogUtil.getInstance().wLog(TAG, "记录Home点坐标, lat:${droneHomeLatLng.latitude} lon:${droneHomeLatLng.longitude}")

        // Stops the 3-second home request poll, because the home point it asks for has now
        // arrived.
        homeRequestDisposable?.dispose()
        Drone.postMessage(EventCode.MSG_ID_HOME)
    }

    private fun dispatcherDistanceSensorMessage(mavLinkMessage: MAVLinkMessage?) {

        // The radar heartbeat timer is reset on every distance message, even one whose orientation
        // lies outside 0 to 7.
        mDrone.mRadarMeasureDistance?.restRadarHeartbeatTimer()

        val distanceSensorMessage = mavLinkMessage as msg_distance_sensor
        // Orientations 0 to 7 each fill their own slot. Any other value updates no slot, but the
        // handler still marks the radar module present and posts MSG_ID_RADAR_TYPE.
        when (distanceSensorMessage.orientation) {
            0 -> {
                mDrone.mRadarMeasureDistance?.orientation0?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation0?.orientation = distanceSensorMessage.orientation

            }
            1 -> {
                mDrone.mRadarMeasureDistance?.orientation1?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation1?.orientation = distanceSensorMessage.orientation

            }
            2 -> {
                mDrone.mRadarMeasureDistance?.orientation2?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation2?.orientation = distanceSensorMessage.orientation

            }
            3 -> {
                mDrone.mRadarMeasureDistance?.orientation3?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation3?.orientation = distanceSensorMessage.orientation

            }
            4 -> {
                mDrone.mRadarMeasureDistance?.orientation4?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation4?.orientation = distanceSensorMessage.orientation

            }
            5 -> {
                mDrone.mRadarMeasureDistance?.orientation5?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation5?.orientation = distanceSensorMessage.orientation

            }
            6 -> {
                mDrone.mRadarMeasureDistance?.orientation6?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation6?.orientation = distanceSensorMessage.orientation

            }
            7 -> {
                mDrone.mRadarMeasureDistance?.orientation7?.currentDistance = distanceSensorMessage.current_distance
                mDrone.mRadarMeasureDistance?.orientation7?.orientation = distanceSensorMessage.orientation

            }
        }

        mDrone.mRadarMeasureDistance?.isHaveRadarModule = true

        Drone.postMessage(EventCode.MSG_ID_RADAR_TYPE)
        LogUtil.d(TAG, "radarData:" + distanceSensorMessage.toString())
    }

    /**
     * 飞控版本信息
     */
    private fun dispatcherFcVersionMessage(mavLinkMessage: MAVLinkMessage?) {
        val message = mavLinkMessage as msg_autopilot_version

        val os_custom_version = message.os_custom_version
        LogUtil.d(TAG, "os_custom_version0:" + os_custom_version.asList())

        val flight_custom_version = message.flight_custom_version
        LogUtil.d(TAG, "flight_custom_version0:" + flight_custom_version.asList())

        // Only elements greater than zero are kept, which drops zero padding wherever it appears.
        // The final text is the flight version followed by the OS version in parentheses. Example:
        // flight bytes for "V1" plus zeros and OS bytes for "A" give "V1(A)". String(bytes)
        // decodes with the platform default charset.
        val os = ArrayList<Byte>()
        message.os_custom_version.forEach {
            if (it > 0) {
                os.add(it.toByte())
            }
        }
        val flight = ArrayList<Byte>()
        message.flight_custom_version.forEach {
            if (it > 0) {
                flight.add(it.toByte())
            }
        }
        mDrone.mFcVersion = String(flight.toByteArray()) + "(" + String(os.toByteArray()) + ")"
        LogUtil.d(TAG, "os_custom_version1:" + String(os.toByteArray()))
        LogUtil.d(TAG, "flight_custom_version1:" + String(flight.toByteArray()))
    }

    private fun dispatcherServoOutputRawMessage(mavLinkMessage: MAVLinkMessage?) {
        val servoRaw = mavLinkMessage as msg_servo_output_raw
        // Passes the whole message to the RC object. MSG_ID_SERVO_OUT_PUT_RAW is posted even when
        // mDroneRc is null.
        mDrone.mDroneRc?.setupRcOutValue(servoRaw)
        Drone.postMessage(EventCode.MSG_ID_SERVO_OUT_PUT_RAW)
    }


    /**
     * 航点任务处理
     */
    private fun dispatcherWayPointMissionMessage(mavLinkMessage: MAVLinkMessage?) {
        // The !! cannot fail when called through dispatcher. A null message has a null msgid,
        // which matches no branch, so this handler is never reached with null.
        mDrone.missionWayPointManager?.handlerWayPointMissionMsg(mavLinkMessage!!)
    }

    /**
     * 飞行参数信息
     */
    private fun dispatcherParamValueMessage(mavLinkMessage: MAVLinkMessage?) {
        // If mDroneFlyParameter is null, the message is dropped and no event is posted.
        mDrone.mDroneFlyParameter?.handlerParametersMessage(mavLinkMessage as msg_param_value)
    }

    /**
     * 气压计 传感器
     */
    private fun dispatcherPressureSensorMessage(message: MAVLinkMessage?) {
        val pressureMessage = message as msg_scaled_pressure
        // Temperature arrives in hundredths of a degree Celsius, so 2150 becomes 21.5.
        mDrone.mDroneSensorParameter?.temperature = pressureMessage.temperature / 100F
        Drone.postMessage(EventCode.MSG_ID_SCALED_PRESSURE)
    }

    private fun dispatcherVfrHudMessage(message: MAVLinkMessage?) {
        val hudMessage = message as msg_vfr_hud
        // horizontalSpeed and groundSpeed are both set from groundspeed, so the two fields always
        // hold the same value after this handler runs.
        mDrone.mDroneSensorParameter?.horizontalSpeed = hudMessage.groundspeed
        mDrone.mDroneSensorParameter?.airSpeed = hudMessage.airspeed
        mDrone.mDroneSensorParameter?.groundSpeed = hudMessage.groundspeed
        Drone.postMessage(EventCode.MSG_ID_VFR_HUD)
    }

    private fun dispatcherGpsStatusMessage(mavLinkMessage: MAVLinkMessage?) {
        val statusMessage = mavLinkMessage as msg_gps_status
        // Only logged; no Drone field is changed and no event is posted.
        LogUtil.d(TAG, "msg_gps_status:" + statusMessage.toString())
    }

    private fun dispatcherGpsRawMessage(message: MAVLinkMessage?) {

        val gpsRawMessage = message as msg_gps_raw_int
        log("msg_gps_raw_int:$gpsRawMessage")
        // The comparison only skips a store that would not change anything; the end value is the
        // same either way.
        if (mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.satelliteCount != gpsRawMessage.satellites_visible.toInt()) {
            mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.satelliteCount = gpsRawMessage.satellites_visible.toInt()
        }
        // 65535 marks an unknown eph / epv
        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.mLevelDivisor = if (gpsRawMessage.eph != 65535) gpsRawMessage.eph / 100F else 0.0f
        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.mVerticalDivisor = if (gpsRawMessage.epv != 65535) gpsRawMessage.epv / 100F else 0.0f
        val fixType = gpsRawMessage.fix_type
        Drone.postMessage(EventCode.MSG_ID_GPS_RAW_INT)

        // Fix types 0 and 1 return here after the accuracy update is posted, so MSG_ID_GPS_LOCK_TYPE,
        // the home reset and the home polling fire only when the fix type changes to a value of 2
        // or more.
        // A drop to 0 or 1 is not stored, so returning afterwards to the previously stored fix
        // type does not trigger them again.
        if (fixType == 0 || fixType == 1 || fixType == mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.fixType) return
        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.fixType = fixType
        Drone.postMessage(EventCode.MSG_ID_GPS_LOCK_TYPE)
        log("gps lock success: " + DroneGpsSensorParameter.getLockTypeDesc(fixType))
        // Clears the home flag so the next home position message is stored again. Any earlier poll
        // is disposed, so at most one poll runs at a time.
        AppConfig.setLocationHome(false)

        homeRequestDisposable?.dispose()
        // Emits for the first time after 3 seconds and then every 3 seconds on an io thread. Each
        // emission sends a home position request using the sysid and compid learned from
        // heartbeats. It runs until disposed here or by the home position handler.
        homeRequestDisposable = Observable.interval(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe { t ->
                    mDrone.sendData(MAVLinkMessageCreater.create_request_home_msg_command_long(mDrone.sysid, mDrone.compid))
                    log("请求home点: $t")
                }

    }

    /**
     * 全球位置消息
     */
    private fun dispatcherGlobalPositionMessage(message: MAVLinkMessage?) {

        val globalPositionMessage = message as msg_global_position_int
        // Every global position message is written to the system log, not only to debug output.
        SysLogUtil.getInstance().wLog(TAG, globalPositionMessage.toString())
        // vz is in cm/s, so -150 gives -1.5. relative_alt and alt are in millimetres, so 12345
        // gives 12.345.
        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.verticalSpeed = globalPositionMessage.vz / 100F
        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.altitude = globalPositionMessage.relative_alt / 1000F

        mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.absoluteAlt = globalPositionMessage.alt / 1000F
        // The conversion runs for every message, but the position is replaced only when both lat
        // and lon are non-zero. A message with a zero coordinate keeps the last position, while
        // altitude and vertical speed still update.
        val point = MapUtils.wgs2GCJ(globalPositionMessage.lat / 1E7, globalPositionMessage.lon / 1E7)

        if (globalPositionMessage.lat != 0 && globalPositionMessage.lon != 0) {
            val droneGlobalLatLng = Map2D(point[1], point[0])
            mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.dronePosition = droneGlobalLatLng
        }

        Drone.postMessage(EventCode.MSG_ID_GLOBAL_POSITION_INT)
    }

    /**
     * 姿态消息
     */
    private fun dispatcherAttitudeMessage(message: MAVLinkMessage?) {
        val attitudeMessage = message as msg_attitude
        // Converts radians to degrees: a yaw of 1.5708 gives about 90.0.
        mDrone.mDroneSensorParameter?.yaw = (attitudeMessage.yaw * 180.0 / Math.PI).toFloat()
        mDrone.mDroneSensorParameter?.roll = (attitudeMessage.roll * 180.0 / Math.PI).toFloat()
        mDrone.mDroneSensorParameter?.pitch = (attitudeMessage.pitch * 180.0 / Math.PI).toFloat()
        Drone.postMessage(EventCode.MSG_ID_ATTITUDE)
    }

    private fun dispatcherRcChannelsMessage(message: MAVLinkMessage?) {
        val rcChannelsMessage = message as msg_rc_channels
        // MSG_ID_RC_CHANNEL is posted even when mDroneRc is null and nothing was stored.
        mDrone.mDroneRc?.setupRcInValue(rcChannelsMessage)
        Drone.postMessage(EventCode.MSG_ID_RC_CHANNEL)

    }

    private fun dispatcherStatusTextMessage(message: MAVLinkMessage?) {
        val statusTextMessage = message as msg_statustext
        val warningText = statusTextMessage.text
        val severityText = statusTextMessage.severity.toInt()
        // Drops a repeat of the same text within 300 ms of the last accepted one. The start time
        // is renewed only when a text is accepted, so a text repeated every 200 ms is accepted at
        // 0 and 400 and dropped at 200 and 600.
        if (warningText == mWarnText) {
            if (mWarnStartTime != 0L && System.currentTimeMillis() - mWarnStartTime < 300) {
                return
            }
        }
        mWarnText = warningText
        mWarnStartTime = System.currentTimeMillis()
        LogUtil.d(TAG, "warningText:$warningText")
        LogUtil.d(TAG, "severityText:$severityText")

        // A calibration mode is chosen only when the text contains "cal" and calMode is -1. The
        // checks run in the order accel, mag, gyro, level, air, so a text naming two of them takes
        // the first. Example: "accel cal started" sets calMode 1.
        if (!TextUtils.isEmpty(warningText)) {
            if (warningText.contains("cal") && mDrone.calMode == -1) {
                if (warningText.contains("started") && warningText.contains("accel")) {
                    mDrone.calMode = 1
                } else if (warningText.contains("started") && warningText.contains("mag")) {
                    mDrone.calMode = 2
                } else if (warningText.contains("started") && warningText.contains("gyro")) {
                    mDrone.calMode = 3
                } else if (warningText.contains("started") && warningText.contains("level")) {
                    mDrone.calMode = 4
                } else if (warningText.contains("started") && warningText.contains("air")) {
                    mDrone.calMode = 5
                }
            }
        }
        // While calMode is between 1 and 5, every accepted status text becomes calDesc and posts
        // MSG_ID_CAL_REMIND, whatever its content. Nothing in this class sets calMode back to -1.
        if (mDrone.calMode == 1 || mDrone.calMode == 2 || mDrone.calMode == 3 || mDrone.calMode == 4 || mDrone.calMode == 5) {
            mDrone.calDesc = warningText
            Drone.postMessage(EventCode.MSG_ID_CAL_REMIND)
        }
        // MAVLink severities 0 to 3 map to type 16 with the serious label. Severities 4 and 5 map
        // to type 17 with the caveat label, and any other value maps to type 18. The raw severity
        // number stays in brackets in front of the label, and the shown text comes from
        // mDroneWarnTextHelper.
        when (severityText) {
            0, 1, 2, 3 -> {
                mDrone.mDroneWarnText?.mWarnMessageType = 16
                mDrone.mDroneWarnText?.mWarnMessage = "[ " + statusTextMessage.severity + " ] " +
                        App.getInstance().resources.getString(R.string.serious) + ": " + mDrone.mDroneWarnTextHelper?.getWaringText(warningText)
            }
            4, 5 -> {
                mDrone.mDroneWarnText?.mWarnMessageType = 17
                mDrone.mDroneWarnText?.mWarnMessage = "[ " + statusTextMessage.severity + " ] " +
                        App.getInstance().resources.getString(R.string.caveat) + ": " + mDrone.mDroneWarnTextHelper?.getWaringText(warningText)

            }
            else -> {
                mDrone.mDroneWarnText?.mWarnMessageType = 18
                mDrone.mDroneWarnText?.mWarnMessage = "[ " + statusTextMessage.severity + " ] " +
                        App.getInstance().resources.getString(R.string.msg) + ": " + mDrone.mDroneWarnTextHelper?.getWaringText(warningText)
            }
        }
        Drone.postMessage(EventCode.MSG_ID_REMIND)

    }


    /**
     * 传感器状态消息
     */
    private fun dispatcherSysStatusMessage(message: MAVLinkMessage?) {
        val sysStatusMessage = message as msg_sys_status

        // voltage_battery is in millivolts and current_battery in units of 10 mA, so 12600 gives
        // 12.6 V and 150 gives 1.5 A.
        val voltage = sysStatusMessage.voltage_battery / 1000.0 //电压
        val current = sysStatusMessage.current_battery / 100.0  //当前电流

        // Each flag tests one bit of a sensor bitmask: 32768 in the enabled mask, and 65536, 2 and
        // 4 in the health mask. A cleared health bit is read as true.
        val isStabilized = sysStatusMessage.onboard_control_sensors_enabled and 32768L != 0L //是否进入安定模式

        val isRcConnecting = (sysStatusMessage.onboard_control_sensors_health and 65536L) == 0L //遥控是否在连接中

        val isAccelNeedCal = (sysStatusMessage.onboard_control_sensors_health and 2L) == 0L //加速度计是否需要校准
        val isMagNeedCal = (sysStatusMessage.onboard_control_sensors_health and 4L) == 0L //指南针是否需要校准
        LogUtil.d(TAG, "magCalValue: ${sysStatusMessage.onboard_control_sensors_health and 4L}, isMagNeedCal:$isMagNeedCal")

        mDrone.mDroneBattery?.mVolt = voltage.toFloat()
        mDrone.mDroneBattery?.battCurrent = current.toFloat()

        mDrone.mDroneState?.isSafeSwitchOn = isStabilized

        mDrone.mDroneState?.isRcConnecting = isRcConnecting
        // A reminder is posted only when the state changes to needing calibration. A steady state,
        // or a change back to calibrated, posts nothing.
        if (mDrone.isAccelNeedCal != isAccelNeedCal) {
            if (isAccelNeedCal) {
                mDrone.mDroneWarnText?.mWarnMessageType = 16
                mDrone.mDroneWarnText?.mWarnMessage = "[ 1 ] " + App.getInstance().resources.getString(R.string.PROMOTE_MSG_ACC_NO_CALIBRATE)
                Drone.postMessage(EventCode.MSG_ID_REMIND)
            }
        }

        if (mDrone.isMagNeedCal != isMagNeedCal) {
            if (isMagNeedCal) {
                mDrone.mDroneWarnText?.mWarnMessageType = 16
                mDrone.mDroneWarnText?.mWarnMessage = "[ 1 ] " + App.getInstance().resources.getString(R.string.PROMOTE_MSG_COMPASS_NO_CALIBRATE)
                Drone.postMessage(EventCode.MSG_ID_REMIND)
            }
        }
        // The stored flags are updated only after both checks, so each comparison uses the
        // previous message's values.
        mDrone.isAccelNeedCal = isAccelNeedCal
        mDrone.isMagNeedCal = isMagNeedCal
        Drone.postMessage(EventCode.MSG_ID_SYS_STATUS)


    }

    /**
     * 心跳消息
     */
    private fun dispatcherHeartbeatMessage(message: MAVLinkMessage?) {
        // The first heartbeat after construction sends a single autopilot version request, and the
        // reply reaches dispatcherFcVersionMessage. This request uses the sysid and compid stored
        // before this heartbeat's ids are copied in below.
        if (isFirstGetVersion) {
            val versionRequestMessage = msg_autopilot_version_request()
            versionRequestMessage.target_system = mDrone.sysid.toShort()
            versionRequestMessage.target_component = mDrone.compid.toShort()
            mDrone.sendData(versionRequestMessage)
            isFirstGetVersion = false
        }
        val heartbeatMessage = message as msg_heartbeat
        // The system and component ids are refreshed from every heartbeat and used by later
        // requests, including the home point poll.
        mDrone.compid = heartbeatMessage.compid
        mDrone.sysid = heartbeatMessage.sysid
        mDrone.mMAVLinkVersion = heartbeatMessage.mavlink_version.toInt()

        // A system_status of 5 sets the warning text to UnSafe. No reminder is posted for it here,
        // and this handler never clears the text.
        val isUnSafe = heartbeatMessage.system_status.toInt() == 5 //飞机是否处于不安全状态
        if (isUnSafe) {
            mDrone.mDroneWarnText?.mWarnMessage =  "UnSafe"
        }

        mDrone.mDroneType = heartbeatMessage.type

        val type = heartbeatMessage.type
        val autopilot = heartbeatMessage.autopilot
        mDrone.droneType = type.toInt()

        val baseMode = heartbeatMessage.base_mode

        LogUtil.d(TAG, "droneType:" + type.toInt())
        LogUtil.d(TAG, "droneAutopilot:" + autopilot.toInt())
        val isFlying = heartbeatMessage.system_status.toInt() == 4
        LogUtil.d(TAG, "system_status:" + heartbeatMessage.system_status.toInt())
        // bit 128 of base_mode: motors armed
        val isElectricalMachineryLockOn = (baseMode.toByte() and 128.toByte()) == 128.toByte()

        mDrone.mDroneState?.isElectricalMachineryLockOn = isElectricalMachineryLockOn
        // MSG_NO_FLY_ZONE is posted on every heartbeat, right after the armed state is stored.
        Drone.postMessage(EventCode.MSG_NO_FLY_ZONE)

        // The first heartbeat with status 4 only stamps the start time and leaves flyTime
        // unchanged. Example: status 4 at 10000 ms and again at 11000 ms gives flyTime 1000. Any
        // other status clears the start and resets the photo counter to 1, so the next flight
        // begins a new pose file.
        if (isFlying) {
            if (takeOffTime == 0L) {
                takeOffTime = System.currentTimeMillis()
            } else {
                val flyTime = System.currentTimeMillis() - takeOffTime

                mDrone.mDroneState?.flyTime = flyTime
                LogUtil.d(TAG, "flyTime:$flyTime")
            }

        } else {
            takeOffTime = 0
            mCurrentTakePhotoCount = 1
        }

        mDrone.mDroneState?.isFlying = isFlying

        // bit 1 of base_mode: custom mode enabled
        if (heartbeatMessage.base_mode.toInt() and 1 != 0) {
            // custom_mode is read as the flight mode only while that bit is set; otherwise
            // mFlyMode keeps its previous value.
            val flyMode = heartbeatMessage.custom_mode.toInt()
            mDrone.mDroneState?.mFlyMode = flyMode

            log("isUnSafe: $isUnSafe\t, isFlying: $isFlying\t, isElectricalMachineryLockOn: $isElectricalMachineryLockOn\n flyMode: $flyMode")
        }

        // The heartbeat event and onHeartbeat run only after all the state above has been stored.
        Drone.postMessage(EventCode.MSG_ID_HEARTBEAT)
        mDrone.onHeartbeat()
    }

    /**
     * Writes debug output under TAG; passing false suppresses the line.
     */
    private fun log(msg: String, showLog: Boolean = true) {
        if (showLog) {
            LogUtil.d(TAG, msg)
        }
    }

    private fun printMsg64Log(data: ByteArray) {
        val mavMsgHex = HexDump.toHexString(data)
        LogUtil.d(TAG, "msg64:$mavMsgHex")
    }

}
