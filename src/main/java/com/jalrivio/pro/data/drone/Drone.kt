/*
 * Holds the live state of one connected aircraft and sends MAVLink data to it. The sub-objects for
 * state, battery, heartbeat, warnings, flight parameters, missions, RC and radar distance are each
 * created on first use. Three of them (heartbeat, flight parameters and the mission manager) get
 * this Drone as a back reference. Outgoing bytes go to whichever of the Bluetooth and serial-port
 * transports is set, or to both if both are set. The class also appends pose records to a log file
 * and posts bare message codes on RxBus.
 */
package com.jalrivio.pro.data.drone

import android.content.Context
import com.MAVLink.Messages.MAVLinkMessage
import com.MAVLink.Parser
import com.blankj.utilcode.util.FileIOUtils
import com.jalrivio.pro.bean.RxBusEvent
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.mission.MissionWayPointManager
import com.jalrivio.pro.data.fc.FcManager
import com.jalrivio.pro.data.fc.bluetooth.BluetoothConnectedManager
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.RxBus
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 无人机实体类
 *
 */
class Drone (val context: Context){
    
    // 是否需要重新定义地磁
    var isMagNeedCal: Boolean? = null

    // 是否需要重新定义加速计
    var isAccelNeedCal: Boolean? = null

    // 获取飞行模式名称
    fun getFlyMode(context: Context): String? {
        // flyMode is used as a string resource id, with 0 meaning there is no mode to show; if the
        // lookup fails, the method returns null instead of throwing.
        mDroneState?.flyMode?.let { flyMode ->
            if (flyMode != 0) {
                return try {
                    context.resources.getString(flyMode)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    null
                }
            }
            return null
        }
        return null
    }

    // 飞控的组件 ID 与系统 ID
    @get:JvmName("compidValue")
    var compid = 0
    /**
     * The JvmName renames on these getters keep them from clashing on the JVM with the explicit
     * getCompid and getSysid methods below.
     */
    @get:JvmName("sysidValue")
    var sysid = 0

    fun getCompid(): Int = compid

    fun getSysid(): Int = sysid

    fun sendData(mavLinkMessage: MAVLinkMessage?) {
        // A create_* call that could not build its message gives null, and nothing is sent.
        if (mavLinkMessage == null) return
        // The message is packed and encoded separately for each transport that is not null.
        mConnectedThread?.write(mavLinkMessage.pack().encodePacket())
        mServiceConnection?.sendData(mavLinkMessage.pack().encodePacket())
    }

    /**
     * Raw bytes are written unchanged to every transport that is set.
     */
    fun sendData(byte: ByteArray) {
        mConnectedThread?.write(byte)
        mServiceConnection?.sendData(byte)
    }
    
    /**
     * 无人机类型
     */
    var droneType: Int = -1
    var formMode: Int = 0
    var mDroneId: String = "-1"
    var mDroneType: Short = 0
    var frame :Int = -1
    var mFcVersion: String = "0.0.0.0"
    /**
     * Each lazy sub-object is built on first access, and that same instance is reused afterwards.
     */
    val mDroneState: DroneState by lazy { DroneState() }
    val mDroneBattery: DroneBattery by lazy { DroneBattery() }

    val mDroneSensorParameter: DroneSensorParameter by lazy { DroneSensorParameter() }
    val mDroneHeartbeat: DroneHeartbeat by lazy { DroneHeartbeat(this) }
    val mDroneWarnText: DroneWarnText by lazy { DroneWarnText() }
    val mDroneFlyParameter: DroneFlyParameter by lazy { DroneFlyParameter(this) }
    //航点任务管理
    val missionWayPointManager: MissionWayPointManager by lazy {
        MissionWayPointManager(this)
    }
    val mDroneRc: DroneRc by lazy { DroneRc() }
    var mWeakReference: WeakReference<Context> = WeakReference(context)

    //丢包统计
    var lostPacketPercent: Float = 0f

    var mMAVLinkPacketParser: Parser? = null

    var mFcManager: FcManager? = null

    // 传入字符串是否记录日志, 不传数据, 默认打印
    private fun log(msg: String, z: Boolean = true) {
        // Passing false for z suppresses the debug log line.
        if (!z) return
        LogUtil.d(TAG, msg)
    }

    fun getLostPacketPercent_2(): String {
        // lostPacketPercent is treated as a fraction. Any value whose integer part is 1 prints
        // "100%"; otherwise, for example, 0.25 becomes 25.0 and then "25.0%".
        return if (lostPacketPercent.toInt() == 1) {
            "100%"
        } else {
            java.lang.String.format(Locale.US, "%3.1f", lostPacketPercent * 100) + "%"
        }
    }

    fun onHeartbeat() {
        mDroneHeartbeat.onHeartbeat()
    }

    var mMAVLinkVersion: Int = -1



    val mRadarMeasureDistance: DroneRadarMeasureDistance by lazy { DroneRadarMeasureDistance() }


    /**
     * Each call appends one line: index minus 1, the HH:mm:ss time, longitude and latitude scaled
     * down by 1e7 (1139876543 becomes 113.9876543), absolute altitude and yaw, ending in CRLF.
     */
    fun savePoseFile(index: Int, longitude: Int, latitude: Int, absoluteAlt: Float, yaw: Float) {
        val poseLogFile = File(AppConfig.POSE_CACHE, AppConfig.POSE_FILE_NAME)
        val fileText = StringBuffer()
        fileText.append(index - 1).append(" ")
            .append(SimpleDateFormat("HH:mm:ss").format(Date(System.currentTimeMillis())))
            .append(" ")
            .append(longitude / 1e7).append(" ")
            .append(latitude / 1e7).append(" ").append(absoluteAlt).append(" ").append(yaw).append("\r\n")
        FileIOUtils.writeFileFromString(poseLogFile, fileText.toString(), true)




    }


    /**
     * sendData writes to whichever of these transports is non-null.
     */
    var mConnectedThread: BluetoothConnectedManager? = null
    var mServiceConnection: SerialPortConnection? = null
    var mDroneWarnTextHelper: DroneWarnTextHelper? = null


    companion object {
        private const val TAG = "Drone"

        /**
         * Posts the code with a second argument of 0.
         */
        fun postMessage(msgCode: Int) {
            RxBus.post(RxBusEvent(msgCode, 0))
        }

        //校准 -- 加速度
        const val CAL_MODE_ACCEL = 1

        //校准 -- 地磁
        const val CAL_MODE_MAG = 2

        //校准 -- 陀螺仪
        const val CAL_MODE_GYRO = 3

        //校准 -- 姿态
        const val CAL_MODE_LEVEL = 4

        //校准 -- 空速
        const val CAL_MODE_AIR_SPEED = 5

    }


    /**
     * The initial value of -1 matches none of the CAL_MODE_* constants.
     */
    var calMode: Int = -1
    var calDesc: String = ""
}
