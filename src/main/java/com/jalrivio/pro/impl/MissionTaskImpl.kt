/*
 * Carries out waypoint mission actions for the main screen: checking, importing, saving,
 * recording, deleting, uploading and downloading a route. Saving needs saveMissionList set
 * beforehand, and for scan missions also param. missionMode picks how the route is serialized and
 * whether a ".area" file is written alongside it. Upload and download run on ThreadPoolUtils
 * workers through the drone's waypoint manager, while refusals are reported by setting the drone's
 * warning text and posting MSG_ID_REMIND. Delete and the altitude check hand off to
 * deleteTaskListener and presenter, and do nothing while those are null.
 */
package com.jalrivio.pro.impl

import android.app.AlertDialog
import android.content.Context
import android.support.v7.app.AppCompatActivity

import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.ui.fragment.ImportFileFragmentDialog
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.MainActivity
import com.jalrivio.pro.ui.listener.MissionTaskListener
import com.jalrivio.pro.utils.ThreadPoolUtils

import java.io.File
import java.util.LinkedList

class MissionTaskImpl(
    var context: Context,  var mDrone: Drone
) : MissionTaskListener {
    /**
     * The route that saveMissionTask writes; while it is null or empty, saving returns false.
     */
    var saveMissionList: LinkedList<MissionWayPoint>? = null
    var missionMode: MissionWayPointMode = MissionWayPointMode.MODE_WAY_POINT
    var deleteTaskListener: MissionDeleteTaskListener? = null
    /**
     * Serialized with Gson into the .area file, and only in scan-point mode.
     */
    var param: Any? = null
    var presenter: MainContact.Presenter? = null

    override fun checkMissionTask(wayPoints: LinkedList<MissionWayPoint>) {
        // The route's terrain check; its result comes back to the main view.
        presenter?.checkFlyWayAltitude(wayPoints)
    }

    override fun importMissionTask() {
        val files = FileUtils.listFilesInDir(AppConfig.MISSION_PARENT_CACHE, true)
        // Only a null list falls through to the toast; an empty list still opens the import
        // dialog.
        files?.let {
            val fileImportDialog = ImportFileFragmentDialog()
            (context as AppCompatActivity).supportFragmentManager.let { transaction ->
                fileImportDialog.show(transaction, "ImportFileFragmentDialog")
            }
        } ?: ToastUtils.showShort(context.getString(R.string.toast_no_file, AppConfig.MISSION_PARENT_CACHE))
    }

    override fun saveMissionTask(fileName: String): Boolean {
        // An empty name or a null or empty route returns false without writing a file or showing a
        // toast.
        if (fileName.isNotEmpty() && isCheckSave() && saveMissionList != null) {
            val saveSuccess = saveMissionWayPoint(saveMissionList!!, mDrone, fileName, missionMode)
            when (missionMode) {
                MissionWayPointMode.MODE_SCAN_POINT -> {
                    if (param != null) {
                        // The result of this write is not checked; only the mission file decides
                        // the return value. For example, the name "area1" gives
                        // MISSION_PARAM_CACHE + "area1.area".
                        FileIOUtils.writeFileFromString(File(AppConfig.MISSION_PARAM_CACHE + "$fileName.area"), GsonUtils.toJson(param))
                    }
                }
                else -> {
                }
            }
            if (saveSuccess) ToastUtils.showShort(R.string.toast_save_file)
            return saveSuccess
        }
        return false
    }

    override fun recordMissionTask() {
        // An unknown state, where mDroneState is null, counts as not flying.
        if (mDrone.mDroneState?.isFlying != true) {
            showRemindMsg(16, R.string.drone_is_not_flying)
        } else {
            // In flight the drone's position becomes the route's next waypoint, added as a map tap
            // adds one; map taps are let through for this one point only.
            val position = mDrone.mDroneSensorParameter.droneGpsSensorParameter.dronePosition
            (context as MainActivity).mapController?.apply {
                // Map taps are let through for this one point only, so the drone's position is
                // added as a map tap would add a waypoint.
                mapOnClickEnabled(true)
                addMarkerOnMap(LatLng(position.latitude, position.longitude))
                mapOnClickEnabled(false)
            }
        }
    }

    override fun deleteMissionTask() {
        deleteTaskListener?.deleteMissionTask()
    }

    override fun uploadMissionTask(wayPoints: LinkedList<MissionWayPoint>) {
        ThreadPoolUtils.execute {
            mDrone.missionWayPointManager?.uploadWayPointTask(wayPoints)
        }
    }

    override fun downloadMissionTask() {
        val heartbeat = mDrone.mDroneHeartbeat
        // Download starts only when the heartbeat exists and its status equals 4; otherwise a
        // type-0 reminder is posted and nothing is requested.
        if (heartbeat != null && heartbeat.CURRENT_HEARTBEAT_STATUS == 4) {
            ThreadPoolUtils.execute {
                mDrone.missionWayPointManager.downWayPointTask()
            }
        } else {
            showRemindMsg(0, R.string.fly_point_down_failure)
        }
    }

    override fun isCheckSave(): Boolean {
        return saveMissionList != null && saveMissionList!!.size > 0
    }

    /**
     * Any exception while building, serializing or writing the mission is logged and gives false.
     * Otherwise the result is true once the write call returns.
     */
    private fun saveMissionWayPoint(wayPoints: LinkedList<MissionWayPoint>, mDrone: Drone, fileName: String, missionMode: MissionWayPointMode): Boolean {
        try {
            val missionFile = ParseMissionImpl.parseMissionWayPointFile(wayPoints, mDrone, missionMode)
            val json = GsonUtils.toJson(missionFile)
            // For example, the name "route1" becomes MISSION_CACHE + "route1.mission".
            FileIOUtils.writeFileFromString(File(AppConfig.MISSION_CACHE + "$fileName.mission"), json)
            return true
        } catch (e: Exception) {
            LogUtils.e(e)
        }

        return false
    }

    private fun showRemindMsg(msgType: Int, msg: String) {
        // Type and text are stored on the drone's shared warning object before the event is
        // posted, so receivers read them from there.
        mDrone.mDroneWarnText.mWarnMessageType = msgType
        mDrone.mDroneWarnText.mWarnMessage = msg
        Drone.postMessage(EventCode.MSG_ID_REMIND)
    }

    private fun showRemindMsg(msgType: Int, msgId: Int) {
        val msg = context.resources.getString(msgId)
        showRemindMsg(msgType, msg)
    }

    /**
     * Warns that the route is dangerous; both buttons only close the dialog.
     */
    fun showFlyWayDangerRemind(index: Int) {
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle(context.getString(R.string.remind))
        dialog.setMessage(context.getString(R.string.fly_way_danger_remind))
        dialog.setPositiveButton(context.getString(R.string.delete_fly_way)) { dialog, which -> dialog.dismiss() }
        dialog.setNegativeButton(context.getString(R.string.cancel), null)
        dialog.show()
    }

}
