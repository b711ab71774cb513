package com.jalrivio.pro.config

import android.os.Environment
import android.util.SparseIntArray
import com.jalrivio.pro.BuildConfig
import com.jalrivio.pro.utils.MmcPreference

/*
 * App settings and storage paths shared by the whole app
 */
object AppConfig {

    /**
     * Every directory below lives on shared storage and ends with "/", because file names are
     * joined to it with a plain "+".
     */
    private val ROOT_CACHE = Environment.getExternalStorageDirectory().absolutePath + "/" + BuildConfig.APPLICATION_ID + "/"

    //Raw MAVLink log files
    val FC_LOG_CACHE = ROOT_CACHE + "log/fc/"

    //System log files written by SysLogUtil
    val SYS_LOG_CACHE = ROOT_CACHE + "log/sys/"

    //Crash log files
    val CRASH_CACHE = ROOT_CACHE + "log/crash/"

    //Logcat dumps, one file per day
    val DIR_PATH_SHELL = ROOT_CACHE + "log/shell/"

    //Map tile cache
    val MAP_CACHE = ROOT_CACHE + "map/"

    //Parent of every mission file folder; the file lists walk it recursively
    val MISSION_PARENT_CACHE = ROOT_CACHE + "mission/"

    //Saved .mission files
    val MISSION_CACHE = MISSION_PARENT_CACHE + "mission/"

    //Saved .area files (scan area parameters)
    val MISSION_PARAM_CACHE = MISSION_PARENT_CACHE + "area/"

    //Imported .kml files
    val KML_CACHE = MISSION_PARENT_CACHE + "kml/"

    //Imported .json files
    val JSON_CACHE = MISSION_PARENT_CACHE + "json/"

    //Screenshots
    val IMAGE_CACHE = ROOT_CACHE + "image/"

    //Camera pose files, one per flight; the folder is made on the first write
    val POSE_CACHE = ROOT_CACHE + "pose/"

    //Pose file of the current flight, renamed at the first camera feedback of a flight
    var POSE_FILE_NAME = "pose.txt"

    //Folder for pictures taken from the video preview
    var CACHE_DIR_PICTURE = IMAGE_CACHE

    //Flight controller init state: -1 not initialised, 1 IMU init seen, 0 ready
    var APP_PARAM_INIT = -1

    /**
     * MAV_DATA_STREAM id -> rate in Hz, requested from the flight controller after the first
     * heartbeat. The ids are the streams behind SR1_RAW_SENS, SR1_EXT_STAT, SR1_RC_CHAN,
     * SR1_RAW_CTRL, SR1_POSITION and SR1_EXTRA1..3.
     */
    val FC_PARAMETER_MAP = SparseIntArray().apply {
        put(1, 2)   //RAW_SENSORS
        put(2, 2)   //EXTENDED_STATUS
        put(3, 2)   //RC_CHANNELS
        put(4, 2)   //RAW_CONTROLLER
        put(6, 3)   //POSITION
        put(10, 10) //EXTRA1: attitude
        put(11, 5)  //EXTRA2: VFR_HUD
        put(12, 2)  //EXTRA3
    }

    /**
     * Flight settings. MainActivity copies the stored preferences into them at start-up and the
     * setup fragments write both; the defaults match the preference defaults.
     */
    var FLY_SPEED = 20
    var FLY_ALTITUDE = 20
    var MAX_FLY_ALTITUDE = 500
    var TAKE_OFF_ALTITUDE = 20
    //0: the map does not follow the drone
    var FLY_FOLLOW_MODE = 1
    //1: the land point is added to a route automatically
    var FLY_LAND_POINT_AUTO = 0

    //Defaults for newly drawn waypoints
    var DRAW_WAY_POINT_FLY_ALTITUDE = 20
    var DRAW_WAY_POINT_FLY_SPEED = 20
    var DRAW_WAY_POINT_FLY_DELAY = 0
    var DRAW_WAY_POINT_PITCH = "0"
    var DRAW_WAY_POINT_YAW = "0"
    var DRAW_WAY_TAKE_PHOTO = false

    //Upper limits of the waypoint speed (m/s) and hover time (s) inputs
    const val MAX_FLY_SPEED = 20
    const val MAX_FLY_DELAY_TIME = 60

    //Current drawer tab
    var FRAGMENT_INDEX = 0

    //1: voice prompts on
    var PLAY_VOICE = 0

    var PREVIEW_PICTURE_SAVE_MODE = 0

    var PUSH_STREAM_MODE = 0

    var VERSION_UPGRADE = ""

    var reportDataMode = 0

    //Request code of the single mission file editor
    const val REQUEST_CODE_MISSION_SET = FileSuffix.ACTIVITY_REQUEST_CODE_MISSION_POINTS

    /**
     * Terrain profile service: "lat,lon,lat,lon,..." (WGS84) is appended and it answers
     * {"status":"success","data":[{"profile":"[h0,h1,...]"},...]}, one entry per route leg.
     */
    var URL_CHECK_FLY_WAY_ALTITUDE = "http://localhost:8080/elevation/profile?points="

    //0: H10 video link over USB, otherwise the H12 serial link
    var deviceType: Int by MmcPreference("com.jalrivio.pro.config.map.device_type", 0)

    //0: URL tile overlay, otherwise the satellite layer
    var mapType: Int by MmcPreference("com.jalrivio.pro.config.map.type", 0)

    /**
     * Remote controller stick mode: -1 not read yet, 0 left throttle, 1 right throttle. It is
     * stored, so the last mode read from the controller is kept across restarts.
     */
    @get:JvmName("rcControlModeValue")
    @set:JvmName("rcControlModeValue")
    var rcControlMode: Int by MmcPreference("com.jalrivio.pro.config.control_mode", -1)

    fun getRcControlMode(): Int {
        return rcControlMode
    }

    fun setRcControlMode(mode: Byte) {
        rcControlMode = mode.toInt()
    }

    //true once the home position of the current GPS fix has been stored
    private var locationHome = false

    fun isLocationHome(): Boolean {
        return locationHome
    }

    fun setLocationHome(locationHome: Boolean) {
        this.locationHome = locationHome
    }

    /**
     * Acceleration in m/s² used for flight time estimates, tan(ANGLE_MAX) * 9.8 once ANGLE_MAX
     * has been read; the default is for a 30° tilt limit.
     */
    @set:JvmName("speedUpValue")
    var speedUp: Double = Math.tan(30 * Math.PI / 180) * 9.8

    fun setSpeedUp(speedUp: Double) {
        this.speedUp = speedUp
    }
}
