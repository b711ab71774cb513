/*
 * Shows a popup that lists a drone mission's waypoints, with buttons that pass each mission action
 * to a MissionTaskListener. initContentView creates the waypoint list and hands it to the adapter.
 * setWayPoints later refills that same list in place, so it must run after initContentView. Saving
 * first asks the listener whether it is allowed, then collects a file name in a dialog. Upload
 * checks compare altitude and speed between neighbouring points, and a confirmation alert that
 * copies the activity's system UI visibility can override them.
 */
package com.jalrivio.pro.ui.widget

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.jalrivio.pro.R
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.ui.adapter.WayPointInfoAdapter
import com.jalrivio.pro.ui.listener.DialogOnClickListener
import com.jalrivio.pro.ui.listener.MissionTaskListener
import com.jalrivio.pro.utils.MissionUtil
import java.util.LinkedList

class TaskPopupWindow(contexts: Context, drone: Drone) : BasePopupWindow(contexts, drone), View.OnClickListener {
    var mMissionTaskListener: MissionTaskListener? = null
    /**
     * There is one list instance for the popup's lifetime. It is cleared and refilled rather than
     * replaced, so the instance given to the adapter in initContentView stays the one being
     * updated.
     */
    private lateinit var wayPoints: LinkedList<MissionWayPoint>
    var wayPointInfoAdapter: WayPointInfoAdapter? = null
    /**
     * Kept apart from mContext because the confirmation alert casts it to Activity, and a
     * non-Activity context makes that cast throw.
     */
    lateinit var context: Context
    init {
        this.context = contexts
    }
    override fun initContentView() {
        wayPoints = LinkedList()
        isOutsideTouchable = false
        width = WindowManager.LayoutParams.WRAP_CONTENT
        contentView = mLayoutInflater?.inflate(R.layout.popup_fly_point_info, null)

        contentView.findViewById<ImageView>(R.id.iv_close_popup_window).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_check_safety).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_import_task).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_add_mission_poin).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_save_task).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_remove_task).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_upload_task).setOnClickListener(this)
        contentView.findViewById<LinearLayout>(R.id.ll_down_task).setOnClickListener(this)

        val rvDroneInfo = contentView.findViewById<RecyclerView>(R.id.rv_fly_point_info)
        val adapter = WayPointInfoAdapter(wayPoints, mContext)
        wayPointInfoAdapter = adapter
        rvDroneInfo.layoutManager = LinearLayoutManager(mContext)
        rvDroneInfo.adapter = adapter
    }

    /**
     * Each listener call does nothing when no listener is set; only close and save are handled
     * here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close_popup_window -> {
                dismiss()
            }
            R.id.ll_check_safety -> {
                mMissionTaskListener?.checkMissionTask(wayPoints)
            }
            R.id.ll_import_task -> {
                mMissionTaskListener?.importMissionTask()
            }
            R.id.ll_add_mission_poin -> {
                mMissionTaskListener?.recordMissionTask()
            }
            R.id.ll_save_task -> {
                showInputFileNameDialog()
            }
            R.id.ll_remove_task -> {
                mMissionTaskListener?.deleteMissionTask()
            }
            R.id.ll_upload_task -> {
                mMissionTaskListener?.uploadMissionTask(wayPoints)

            }
            R.id.ll_down_task -> {
                mMissionTaskListener?.downloadMissionTask()
            }
        }
    }

    /**
     * A null listener yields false, so without a listener the file-name dialog never opens.
     */
    private fun isShowDialog(): Boolean {
        return mMissionTaskListener?.isCheckSave() ?: false
    }

    private fun showInputFileNameDialog() {
        if (!isShowDialog()) {
            return
        }
        val dialog = InputFileNameDialog(mContext)
        dialog.listener = object : DialogOnClickListener<String> {
            override fun onSure(v: View?, t: String?) {
                // A null name leaves the dialog open; only a non-null name is saved and closes it.
                if (t != null) {
                    mMissionTaskListener?.saveMissionTask(t)
                    dialog.dismiss()
                }
            }

            override fun onCancel(v: View?, t: String?) {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Null just empties the list, so no rows show. Calling this before initContentView throws,
     * because the lateinit list is unassigned.
     */
    fun setWayPoints(wayPoints: LinkedList<MissionWayPoint>?) {
        this.wayPoints.clear()
        if (wayPoints != null) {
            this.wayPoints.addAll(wayPoints)
        }
        wayPointInfoAdapter?.notifyDataSetChanged()
    }

    private fun upLoadMissionTask(points: LinkedList<MissionWayPoint>?) {
        try {
            // Any other heartbeat status skips every check and posts the upload-failure warning
            // instead.
            if (mDrone?.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS == 4) {
                if (points != null) {
                    // A result of -1 means every neighbouring pair passed. For example, a return
                    // of 2 names points 2 and 3, shows the alert and returns, leaving the upload
                    // to the alert's confirm button.
                    val uploadMissionAltitudePosition = MissionUtil.verifyMissionAltitudeLegal(points)
                    if (uploadMissionAltitudePosition != -1) {
                        getMissionLimitRemind("检测到 ${uploadMissionAltitudePosition}, ${uploadMissionAltitudePosition + 1} 点高度相差太大, 确认继续上传吗", points)
                        return
                    }
                    // Reached only when altitude passed, so each attempt shows at most one alert.
                    val uploadMissionSpeedLegalPosition = MissionUtil.verifyMissionSpeedLegal(points, 0f)
                    if (uploadMissionSpeedLegalPosition != -1) {
                        getMissionLimitRemind("检测到 ${uploadMissionSpeedLegalPosition}, ${uploadMissionSpeedLegalPosition + 1} 点速度相差太大, 确认继续上传吗", points)
                        return
                    }
                    mMissionTaskListener?.uploadMissionTask(points)
                }
            } else {
                mDrone?.mDroneWarnText?.setWarnMessage(R.string.fly_point_upload_failure)
                mDrone?.mDroneWarnText?.mWarnMessageType = 16
                Drone.postMessage(EventCode.MSG_ID_REMIND)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mDrone?.mDroneWarnText?.setWarnMessage(R.string.check_mission_task_exception)
            mDrone?.mDroneWarnText?.mWarnMessageType = 16
            Drone.postMessage(EventCode.MSG_ID_REMIND)
        }
    }

    private fun getMissionLimitRemind(msg: String, points: LinkedList<MissionWayPoint>?) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.remind))
        builder.setMessage(msg)
        builder.setPositiveButton(context.resources.getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                // Confirmed: uploaded without checking again, which would only ask again.
                points?.let { mMissionTaskListener?.uploadMissionTask(it) }
            }

        })
        builder.setNegativeButton(context.resources?.getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                dialogInterface?.dismiss()
            }

        })
        val dialog = builder.create()
        // Back and outside touches cannot close it; only the two buttons end it.
        dialog.setCancelable(false)
        // Not focusable while it appears, so showing it does not disturb the activity's system UI
        // state.
        dialog.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        // Copied after show, once the dialog window exists.
        dialog.window.decorView.systemUiVisibility = (context as Activity).window.decorView.systemUiVisibility
        // Focus is restored afterwards so the buttons accept input.
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
