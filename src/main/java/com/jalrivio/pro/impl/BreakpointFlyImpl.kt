/*
 * Offers to resume an interrupted waypoint mission and rebuilds the remaining route for upload.
 * recordSPMissionTask stores the route as JSON and resets the stored mission index. The index and
 * JSON are read back through MmcPreference delegates. showFlyTaskInterruptAlert is called
 * repeatedly, and it shows a confirmation dialog once the resume conditions hold on two calls in a
 * row. On confirm, clickMissionUpload cuts the stored route down to the points from missionIndex
 * on, puts a home point in front and uploads it on a worker thread. isCheckFly gates the prompt
 * until a new route is recorded.
 */
package com.jalrivio.pro.impl

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.WindowManager
import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.MissionUtil
import com.jalrivio.pro.utils.MmcPreference
import com.jalrivio.pro.utils.ThreadPoolUtils
import java.util.LinkedList

class BreakpointFlyImpl(activity: Activity, drone: Drone) {
    var activity:Activity
    var drone:Drone

    init {
        this.activity = activity
        this.drone = drone
    }

    /**
     * Cleared by either dialog button and set again only by recordSPMissionTask, so the prompt
     * shows at most once per recorded route.
     */
    var isCheckFly = true
    /**
     * Holds the not-flying state seen on the previous qualifying call; it starts false, so the
     * first qualifying call never shows the dialog.
     */
    var isNotFlying = false
    var mFlyTaskInterruptAlertDialog: AlertDialog? = null

    /**
     * Stored under a preference key so it survives restarts; -1 means no resume point, and the
     * prompt needs a value of at least 1.
     */
    var missionIndex: Int by MmcPreference("com.jalrivio.pro.config.mission_index", -1)

    var wayLinePoints: String by MmcPreference("com.jalrivio.pro.config.way_line_points", "")

    /**
     * 显示飞行任务中断提示
     */
    fun showFlyTaskInterruptAlert() {
        if (mFlyTaskInterruptAlertDialog != null) {
            if (mFlyTaskInterruptAlertDialog!!.isShowing) {
                return
            }
        }
        // The dialog needs this call and the previous qualifying call to both see the drone not
        // flying, so a single reading between flights does not trigger it.
        val state = !drone.mDroneState.isFlying
        if (missionIndex >= 1 && drone.mDroneFlyParameter.paramStatus == 0 && isCheckFly) {
            if (isNotFlying && state) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.resources.getString(R.string.remind))
                // The index is shown plus one, so a stored index of 3 appears as (4).
                builder.setMessage(activity.resources.getString(R.string.continue_execute_fly_task) + "(" + (missionIndex + 1) + ")")
                builder.setPositiveButton(
                    activity.resources.getString(R.string.confirm)
                ) { di: DialogInterface, _: Int ->
                    di.dismiss()
                    if (missionIndex >= 1) {
                        clickMissionUpload()
                        isCheckFly = false
                    }
                }
                builder.setNegativeButton(
                    activity.resources.getString(R.string.cancel)
                ) { di: DialogInterface, _: Int ->
                    di.dismiss()
                    isCheckFly = false
                }
                mFlyTaskInterruptAlertDialog = builder.create()
                mFlyTaskInterruptAlertDialog?.setCancelable(false)
                // The window is made non-focusable while shown so it can take the activity's
                // system UI visibility first, and focus is allowed again right after.
                mFlyTaskInterruptAlertDialog?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                mFlyTaskInterruptAlertDialog?.show()
                mFlyTaskInterruptAlertDialog?.window?.decorView?.systemUiVisibility = activity.window.decorView.systemUiVisibility
                mFlyTaskInterruptAlertDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
            isNotFlying = state
        }
    }

    /**
     * 连续三次发送设置当前航点消息
     */
    fun clickUpload() {
        // The same set-current message for missionIndex is sent three times in a row, with no
        // check for a reply in between.
        var count = 0
        while (count < 3) {
            drone.sendData(
                MAVLinkMessageCreater.create_msg_mission_set_current(
                    drone.sysid, drone.compid, missionIndex
                )
            )
            count++
        }
    }

    private fun clickMissionUpload() {
        try {
            val type = object : TypeToken<LinkedList<MissionWayPoint>?>() {}.type
            val wayPoints = Gson().fromJson<LinkedList<MissionWayPoint>>(wayLinePoints, type)
            val newWayPoints = LinkedList<MissionWayPoint>()
            // Routes of two or fewer points, or with missionIndex past the end, are dropped
            // without upload; invalid JSON goes to the catch and only logs.
            if (wayPoints != null && wayPoints.size > 2) {
                if (wayPoints.size > missionIndex) {
                    var isFind = false
                    var triggerDist = -1
                    for (i in wayPoints.indices) {
                        val wayPoint = wayPoints[i]
                        when (wayPoint.wayPointType) {
                            // Every type 210 point takes the triggerDist of the first 210 point.
                            // Only 210 points from missionIndex on are kept, and if missionIndex
                            // is not a 210 point, none are kept.
                            210 -> {
                                if (triggerDist == -1) {
                                    triggerDist =wayPoint.triggerDist
                                    LogUtils.d("triggerDist = $triggerDist")
                                }
                                if (missionIndex == i) {
                                    wayPoint.triggerDist = triggerDist
                                    isFind = true
                                }
                                if (isFind) {
                                    newWayPoints.add(wayPoint)
                                }
                            }
                            // Every 211 and 208 point is kept wherever it sits in the route, and
                            // its position is replaced with the drone's current home.
                            211 -> {
                                wayPoint.map2D = MissionUtil.getHomeMap2D(drone)
                                newWayPoints.add(wayPoint)
                            }
                            208 -> {
                                wayPoint.map2D = MissionUtil.getHomeMap2D(drone)
                                newWayPoints.add(wayPoint)
                            }
                        }
                    }
                    if (newWayPoints.size > 0) {
                        // For types [208, 210, 210, 210, 211] and missionIndex 2, the result is
                        // [208, 210, 210, 211] with no insert. A route that begins with 210 gets a
                        // new 208 home point, which copies speed and altitude from the first kept
                        // point.
                        if (newWayPoints[0].wayPointType != 208) {
                            val home = MissionWayPoint()
                            home.map2D = MissionUtil.getHomeMap2D(drone)
                            home.wayPointType = 208
                            home.speed = newWayPoints[0].speed
                            home.altitude = newWayPoints[0].altitude
                            newWayPoints.add(0, home)
                        }
                    }
                    uploadMissionTask(newWayPoints)
                }
            }
        }  catch (e: Exception) {
            LogUtils.e(e)
        }
    }

    private fun uploadMissionTask(mWayPoints: LinkedList<MissionWayPoint>) {
        // Runs the upload on the thread pool, so the dialog callback returns before the route is
        // sent.
        ThreadPoolUtils.execute {
            drone?.missionWayPointManager?.uploadWayPointTask(mWayPoints)
            for (wayPoint in mWayPoints) {
                LogUtils.e(wayPoint.toString())
            }
        }

    }

    /**
     * 记录断点续飞航线
     */
    fun recordSPMissionTask(mWayPoints: LinkedList<MissionWayPoint>?) {
        // Recording a route re-arms the prompt and clears the resume index; a null list leaves the
        // previously stored JSON in place.
        try {
            isCheckFly = true
            missionIndex = -1
            if (mWayPoints != null) {
                val otherWayPoints = Gson().toJson(mWayPoints)
                wayLinePoints = otherWayPoints
            }
        }  catch (e: Exception) {
            LogUtils.e(e)
            // "[]" parses to an empty list, which clickMissionUpload then rejects for having too
            // few points.
            wayLinePoints = "[]"
        }
    }


}
