package com.jalrivio.pro.config

/*
 * Event type event code and page update
 */
object EventCode {

    //MSG_ID_HEARTBEAT data sent back. Update parameters related to the page heartbeat status.
    const val MSG_ID_HEARTBEAT = 0

    //MSG_ID_SYS_STATUS data sent back. Update parameters related to page system status.
    const val MSG_ID_SYS_STATUS = 31

    //MSG_ID_GPS_RAW_INT data sent back. Update parameters related to the GPS status of the page.
    const val MSG_ID_GPS_RAW_INT = 79

    //MSG_ID_GLOBAL_POSITION_INT data sent back. Update parameters related to page position information.
    const val MSG_ID_GLOBAL_POSITION_INT = 47

    //MSG_ID_ATTITUDE data sent back. Update parameters related to the page attitude information.
    const val MSG_ID_ATTITUDE = 111

    //MSG_ID_VFR_HUD data sent back. Update parameters related to page HUD status.
    const val MSG_ID_VFR_HUD = 95

    //MSG_MAV_ACK data sent back.
    const val MSG_MAV_ACK = 81

    //MSG_ID_SCALED_PRESSURE data sent back. Update page parameters.
    const val MSG_ID_SCALED_PRESSURE = 63

    //MSG_ID_STATUS_TEXT data sent back. Do page processing.
    const val MSG_ID_STATUS_TEXT = 527

    //MSG_ID_MOUNT_TYPE data sent back. Update page holder type.
    const val MSG_ID_MOUNT_TYPE = 559

    //MSG_ID_RADAR_TYPE was sent back. Updates the page radar type.
    const val MSG_ID_RADAR_TYPE = 799

    //MSG_ID_MAG_CAL_PROGRESS data sent back. Update calibration progress information.
    const val MSG_ID_MAG_CAL_PROGRESS = 831

    //MSG_ID_MOUNT_DEBUG_TYPE data sent back. Change the page holder debug information.
    const val MSG_ID_MOUNT_DEBUG_TYPE = 815

    //MSG_ID_MAG_CAL_REPORT data sent back. Update calibration information.
    const val MSG_ID_MAG_CAL_REPORT = 847

    //MSG_ID_SETUP_FLY_PARAMETER data received by the fragment at the data frame. Refresh page information.
    const val MSG_ID_SETUP_FLY_PARAMETER = 543

    //MSG_ID_LOAD_PARAM_START data sent back. Start loading parameters.
    const val MSG_ID_LOAD_PARAM_START = 127

    //MSG_ID_LOAD_PARAM_NEXT data sent back. Parameter loading progress change.
    const val MSG_ID_LOAD_PARAM_NEXT = 143

    //MSG_ID_LOAD_PARAM_COMPLETE data sent back. Parameter loading complete.
    const val MSG_ID_LOAD_PARAM_COMPLETE = 159

    //MSG_ID_UPLOAD_WAY_POINT_START data sent back. Start route upload.
    const val MSG_ID_UPLOAD_WAY_POINT_START = 271

    //MSG_ID_UPLOAD_WAY_POINT_NEXT data sent back. Uploading routes.
    const val MSG_ID_UPLOAD_WAY_POINT_NEXT = 287

    //MSG_ID_UPLOAD_WAY_POINT_COMPLETE data sent back. Route upload complete.
    const val MSG_ID_UPLOAD_WAY_POINT_COMPLETE = 303

    //MSG_ID_DOWN_WAY_POINT_START data sent back. Start routing download.
    const val MSG_ID_DOWN_WAY_POINT_START = 319

    //MSG_ID_DOWN_WAY_POINT_NEXT data sent back. Route download progress.
    const val MSG_ID_DOWN_WAY_POINT_NEXT = 335

    //MSG_ID_DOWN_WAY_POINT_COMPLETE data sent back. Route download complete.
    const val MSG_ID_DOWN_WAY_POINT_COMPLETE = 351

    //MSG_ID_CONNECTED data sent back. Update page connection status.
    const val MSG_ID_CONNECTED = 2063

    //MSG_ID_DIS_CONNECTED data sent back. Update page disconnection status.
    const val MSG_ID_DIS_CONNECTED = 2079

    //MSG_ID_REMIND The data sent back. Reminder.
    const val MSG_ID_REMIND = 2095

    //MSG_ID_CAL_REMIND The data sent back. Correction reminder.
    const val MSG_ID_CAL_REMIND = 2111

    //MSG_INIT_TTS_FAIL data sent back. Update page TTS failure status.
    const val MSG_INIT_TTS_FAIL = 927

    //MSG_ID_GPS_LOCK_TYPE The data sent back. Update page Gps lock type.
    const val MSG_ID_GPS_LOCK_TYPE = 911

    //MSG_ID_CURRENT_MISSION_TYPE The data sent back. Update page waypoint processing.
    const val MSG_ID_CURRENT_MISSION_TYPE = 895

    //MSG_ID_HOME data sent back. Update the drone home point.
    const val MSG_ID_HOME = 367

    //MSG_ID_RADAR_DISCONNECT_TYPE data sent back. Refresh the interface for radar module disconnections.
    const val MSG_ID_RADAR_DISCONNECT_TYPE = 879

    //MSG_ID_MOUNT_STATUS_TYPE data sent back. The drone refreshes the pan/tilt status.
    const val MSG_ID_MOUNT_STATUS_TYPE = 1055

    //MSG_NO_FLY_ZONE The data sent back. No-fly zone.
    const val MSG_NO_FLY_ZONE = 1039

    //MSG_ID_DRONE_FORM_MODE data sent back. Drone mode switch.
    const val MSG_ID_DRONE_FORM_MODE = 16463

    //MSG_ID_CONTROL_MODE_SETUP_SUCCESS data sent back. The drone sets the control mode successfully.
    const val MSG_ID_CONTROL_MODE_SETUP_SUCCESS = 1087

    //MSG_ID_CONTROL_MODE Data sent back. Refresh drone remote control module mode information.
    const val MSG_ID_CONTROL_MODE = 1071

    //MSG_RC_TYPE_MSG_BATTERY_CALC_ERROR Data sent back. Battery calculation error.
    const val MSG_RC_TYPE_MSG_BATTERY_CALC_ERROR = 1695

    //MSG_INIT_TTS The data sent back. Update the page TTS status.
    const val MSG_INIT_TTS = 10004

    /**
     * RC_CHANNEL data sent back. Every code in this object must differ from all the others, or two
     * events would share one value.
     */
    const val MSG_ID_RC_CHANNEL = 399

    const val MSG_ID_SERVO_OUT_PUT_RAW =  415

    const val MSG_RC_CUSTOM1_BUTTON_CHANNEL = 1807

    /**
     * One code per orientation step: UP, DOWN, LEFT, RIGHT, BACK and LEVEL. The values are not in
     * step order, so nothing may rely on comparing them.
     */
    const val ADJUSTING_ACCELERATED_SPEED_UP = 623

    const val ADJUSTING_ACCELERATED_SPEED_DOWN = 639

    const val ADJUSTING_ACCELERATED_SPEED_LEFT = 591

    const val ADJUSTING_ACCELERATED_SPEED_RIGHT = 607

    const val ADJUSTING_ACCELERATED_SPEED_BACK = 655

    const val ADJUSTING_ACCELERATED_SPEED_LEVEL = 575

    /**
     * FAILED and SUCCESS end the adjusting steps above. SUCCESS sits apart at 783, so a range
     * check from LEVEL to FAILED does not cover it.
     */
    const val ADJUSTING_ACCELERATED_SPEED_FAILED = 671

    const val ADJUSTING_ACCELERATED_SPEED_SUCCESS = 783

    /**
     * 10001 to 10004 form one block with MSG_ID_MOUNT, MSG_ID_DRONE and MSG_INIT_TTS. A new code
     * added here must take a free value.
     */
    const val MSG_NET_STATUS = 10001

    const val MSG_ID_MOUNT =  10002

    const val MSG_ID_DRONE = 10003

    /**
     * Sits between MSG_ID_HOME (367) and MSG_ID_RC_CHANNEL (399), so check the nearby codes before
     * adding one.
     */
    const val MSG_ID_TASK_BUSY = 383

    /**
     * Mount disconnection is separate from MSG_ID_RADAR_DISCONNECT_TYPE and from the drone-level
     * MSG_ID_DIS_CONNECTED.
     */
    const val MSG_ID_MOUNT_DIS_CONNECTED = 863

    /**
     * The record and photo codes sit just below MSG_ID_DRONE_FORM_MODE (16463), and all three must
     * stay different.
     */
    const val MSG_ID_MOUNT_RECORD_VIDEO = 16447

    const val MSG_ID_MOUNT_TAKE_PHOTO = 16431
}
