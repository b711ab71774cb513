package com.jalrivio.pro.ui

import android.app.AlertDialog
import android.app.Dialog
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.impl.MissionTaskImpl
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.WayPointInfoAdapter
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.CustomDialog
import com.jalrivio.pro.ui.widget.Take0ffDetectionDialog
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.KeyboardktUtils
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import java.util.LinkedList

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener, RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate, FPVVideoClient.Delegate, SerialPortConnection.Delegate, AMapLocationListener {

    private var mMainPresenter: MainContact.Presenter? = null
    private var mapController: MapController? = null
    private var missionWayPoint: MissionWayPoint? = null
    private var wayPointInfoAdapter: WayPointInfoAdapter? = null
    private var mMissionTaskImpl: MissionTaskImpl? = null
    private var mRemindMsgPopup: PopupWindow? = null
    private var mGpsDetailPopup: PopupWindow? = null
    private var mCurrentPopupWindow: PopupWindow? = null
    private var mWarnMessageListPopup: PopupWindow? = null
    private var flyModePopup: PopupWindow? = null
    private var mMapTypePopup: PopupWindow? = null
    private var flyPointInfoPopup: TaskPopupWindow? = null
    private var index: Int = 0

    private fun setModifyLatLong(pointIndex: Int) {
        // A selected waypoint opens an edit dialog for it. With no selection, a blank dialog adds
        // a new point at the entered coordinates.
        if (missionWayPoint != null && missionWayPoint!!.isSelect) {
            CustomDialog(this, missionWayPoint!!,
                    object : CustomDialog.OnCloseListener {
                                override fun onClick(dialog: Dialog, point: MissionWayPoint?, confirm: Boolean) {
                                    if (confirm) {
                                        dialog.dismiss()
                                        findViewById<EditText>(R.id.tv_latitude).setText(point?.map2D?.latitude.toString())
                                        findViewById<EditText>(R.id.tv_longitude).setText(point?.map2D?.longitude.toString())
                                        if (mapController != null) {
                                            // The marker at pointIndex is replaced only on
                                            // confirm. The lat/long fields are updated first to
                                            // show the new values.
                                            mapController?.updateMarkerWayPoint(pointIndex, point!!)
                                        }
                                    } else {
                                        dialog.dismiss()
                                    }
                                    // The keyboard toggle runs after both confirm and cancel.
                                    KeyboardktUtils.toggleSoftInput(findViewById<DrawerLayout>(R.id.drawer_layout))
                                }
                            },
                    getString(R.string.title_modify_latlng)).show()
        } else {
            CustomDialog(this, null,
                    object : CustomDialog.OnCloseListener {
                                override fun onClick(dialog: Dialog, missionWayPoint: MissionWayPoint?, confirm: Boolean) {
                                    if (confirm) {
                                        dialog.dismiss()
                                        val addLatLng = LatLng(missionWayPoint?.map2D?.latitude!!, missionWayPoint.map2D?.longitude!!)
                                        if (mapController != null) {
                                            mapController?.addMarkerOnMap(addLatLng)
                                        }
                                    } else {
                                        dialog.dismiss()
                                    }
                                    KeyboardktUtils.toggleSoftInput(findViewById<DrawerLayout>(R.id.drawer_layout))
                                }
                            },
                    getString(R.string.title_add_latlng)).show()
        }
    }

    private fun deleteMissionPoint() {
        if (mapController != null) {
            mapController?.removeWayPoint()
        }
        wayPointInfoAdapter?.notifyDataSetChanged()
        // The delete controls are refreshed after removal so they match the shorter list.
        updateDelViewState()
    }

    override fun deleteMissionTask() {
        if (mapController != null) {
            mapController?.removeWayPointTask()
        }
        wayPointInfoAdapter?.notifyDataSetChanged()
        // The summary fields go back to their empty-task placeholders so no stale totals remain.
        findViewById<TextView>(R.id.tv_fly_way_total_length)?.text = "0 m"
        findViewById<TextView>(R.id.tv_plan_fly_time)?.text = "0 s"
        findViewById<EditText>(R.id.tv_latitude)?.setText("0.00")
        findViewById<EditText>(R.id.tv_longitude)?.setText("0.00")
        findViewById<TextView>(R.id.tv_current_way_point)?.text = "--"
        // Popups about the deleted task are closed with it.
        mRemindMsgPopup?.dismiss()
        mCurrentPopupWindow?.dismiss()
        updateDelViewState()
    }

    private fun closeDrawMissionView() {
        hideDrawWayPointView()
        // With auto landing on, setLandWayPoint gets the waypoint count, e.g. 5 for five points.
        // This happens before the selection is cleared and the markers are redrawn.
        if (AppConfig.FLY_LAND_POINT_AUTO == 1) {
            if (mapController != null && mapController?.wayPointList != null) {
                val allWayPointIndex = mapController?.wayPointList!!.size
                mapController?.setLandWayPoint(allWayPointIndex)
            }
        }
        // Clearing the selected point and index makes the next coordinate dialog add a point
        // instead of editing one.
        missionWayPoint = null
        index = -1
        if (mapController != null) {
            mapController!!.refreshAllWayPoint(true)
        }
    }

    private fun controlDrawMissionView() {
        val rightContentView = findViewById<LinearLayout>(R.id.ll_right_content_view)
        if (rightContentView != null && rightContentView.visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.ll_right_content_view)?.visibility = View.GONE
            // Hiding the right panel also resets the switch icon to 0 degrees.
            rotateIvSwitchAngle(0f)
        } else {
            showLlRightContentView()
        }
    }

    private fun showLogRemindDetail() {
        // The other popups are closed so only the warning list is shown.
        hideDrawWayPointView()
        flyPointInfoPopup?.dismiss()
        mMapTypePopup?.dismiss()
        flyModePopup?.dismiss()
        mGpsDetailPopup?.dismiss()
        showWarnMessageListPopup()
    }

    private fun switchFlyMode2GoHome() {
        val drone = getMDrone()
        val droneHeartbeat = drone?.mDroneHeartbeat
        // Go-home is offered only while the heartbeat status is 4. Any other status, or no
        // heartbeat yet, shows the failure remind.
        if (droneHeartbeat != null && droneHeartbeat.CURRENT_HEARTBEAT_STATUS == 4) {
            showGoHomeDialog()
        } else {
            showRemindMsgPopup(16, resources.getString(R.string.operation_failure))
        }
    }

    private fun switchAppointMode(v: View) {
        val drone = getMDrone()
        val droneHeartbeat = drone?.mDroneHeartbeat
        // The same status-4 rule applies here. With no drone or heartbeat, no mode is sent to the
        // presenter.
        if (drone == null || droneHeartbeat == null || droneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
            showRemindMsgPopup(16, resources.getString(R.string.setup_fly_mode_error))
        } else {
            // Every mode option view must carry an Int tag, or this cast throws.
            val modeValue = v.tag as Int
            LogUtil.d("MainActivity", "modeValue:$modeValue")
            mMainPresenter?.setUpDroneFlyMode(modeValue)
        }
        // The popup closes whether or not a mode was sent.
        flyModePopup?.dismiss()
    }

    private fun switchMapType() {
        hideDrawWayPointView()
        flyPointInfoPopup?.dismiss()
        mWarnMessageListPopup?.dismiss()
        showMapTypePopup()
    }

    private fun showMissionTaskDetail() {
        // Closing the draw view first lets the list copied below reflect the auto land-point step.
        closeDrawMissionView()
        hideDrawWayPointView()
        showFlyPointInfoPopup(initMissionTask(mapController?.wayPointList))
    }

    private fun showTakeOffTest(drone: Drone) {
        val takeOffDetectionDialog = Take0ffDetectionDialog(this, drone)
        // The detection dialog can be closed only from inside it, not by tapping outside.
        takeOffDetectionDialog.setCanceledOnTouchOutside(false)
        takeOffDetectionDialog.show()
    }

    /**
     * Way point mode is the default when there is no controller or map listener.
     */
    private fun getMissionWayPointMode(): MissionWayPointMode {
        var missionWayPointMode = MissionWayPointMode.MODE_WAY_POINT
        if (mapController != null && mapController?.mapListener != null) {
            missionWayPointMode = mapController?.mapListener?.isScanAreaMode()!!
        }
        return missionWayPointMode
    }

    /**
     * The returned list is a fresh copy, and a null input gives an empty list. Each call replaces
     * mMissionTaskImpl with a new instance bound to the current drone.
     */
    private fun initMissionTask(list: LinkedList<MissionWayPoint>?): LinkedList<MissionWayPoint> {
        val uploadMissionWayPoints = LinkedList<MissionWayPoint>()
        if (list != null) {
            uploadMissionWayPoints.addAll(list)
        }
        val missionWayPointMode = getMissionWayPointMode()
        mMissionTaskImpl = MissionTaskImpl(this, getMDrone())
        mMissionTaskImpl?.setDeleteTaskListener(this)
        mMissionTaskImpl?.setMissionMode(missionWayPointMode)
        when (missionWayPointMode) {
            MissionWayPointMode.MODE_SCAN_POINT -> {
                val mapScanAreaHelper = getMapScanAreaHelper()
                // Draw state 0: the scan area has been fully drawn
                if (mapScanAreaHelper != null && mapScanAreaHelper.drawState == 0) {
                    mMissionTaskImpl?.setParam(mapScanAreaHelper.scanAreaParam)
                    mMissionTaskImpl?.setSaveMissionList(mapScanAreaHelper.saveMissionWayPoint)
                }
            }
            MissionWayPointMode.MODE_WAY_POINT -> if (mMissionTaskImpl != null) {
                // Way point mode hands over the live controller list, not the copy that is
                // returned.
                mMissionTaskImpl?.setSaveMissionList(mapController?.wayPointList)
            }
            else -> {
            }
        }
        return uploadMissionWayPoints
    }

    private fun showFlyMode() {
        val pullDownView = findViewById<ImageView>(R.id.iv_pull_down)
        // The fly mode picker can only open while the pull-down arrow is visible.
        if (pullDownView != null && pullDownView.visibility == View.VISIBLE) {
            val drone = getMDrone()
            val heartbeat = drone?.mDroneHeartbeat
            if (heartbeat != null && heartbeat.CURRENT_HEARTBEAT_STATUS == 4) {
                showFlyModePopup()
            } else {
                showRemindMsgPopup(17, resources.getString(R.string.fly_mode_fn_not_use))
            }
        }
    }

    private fun location() {
        if (getMDrone() != null) {
            val position = getMDrone()?.mDroneSensorParameter?.droneGpsSensorParameter?.dronePosition
            // A position equal to the map's default point means the drone has no real fix yet. The
            // user gets a toast and the map is not moved.
            if (position!!.latitude == AMapImpl.defaultMap2D?.latitude && position.longitude == AMapImpl.defaultMap2D?.longitude) {
                ToastUtils.showShortToast(this, resources.getString(R.string.drone_location_fail))
                return
            }
            if (mapController != null) {
                val droneYaw = getMDrone()?.mDroneSensorParameter?.yaw
                mapController!!.updateDronePosition(position, droneYaw, true, -1)
            }
        }
    }

    private fun getMissionLimitRemind(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.remind))
        builder.setMessage(msg)
        // On confirm the whole current waypoint list is uploaded after all; the message only
        // warns. The dialog cannot be cancelled, so one of the two buttons must be chosen.
        builder.setPositiveButton(resources.getString(R.string.confirm)) { _, _ ->
            val allWayPoint = mapController?.wayPointList
            if (allWayPoint != null) {
                mMainPresenter?.uploadWayPoint(allWayPoint)
            }
        }
        builder.setNegativeButton(resources?.getString(R.string.cancel)) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        // Showing a focusable dialog would reset the immersive system UI. The dialog is kept
        // unfocusable while it is shown, then takes the activity's system UI flags, and only then
        // is made focusable so its buttons work.
        dialog.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        dialog.window.decorView.systemUiVisibility = window.decorView.systemUiVisibility
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

}
