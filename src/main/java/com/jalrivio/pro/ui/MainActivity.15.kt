package com.jalrivio.pro.ui

import android.app.AlertDialog
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.SoundPool
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.Constants
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.DroneGpsSensorParameter
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.impl.BreakpointFlyImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.map.MapScanAreaHelper
import com.jalrivio.pro.power.KmlImportEditActivity
import com.jalrivio.pro.power.bean.KmlJsonBean
import com.jalrivio.pro.ui.adapter.MissionFileListAdapter
import com.jalrivio.pro.ui.adapter.MultipleMissionFileListAdapter
import com.jalrivio.pro.ui.fragment.CustomScanAreaFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import java.io.File
import java.io.Serializable
import java.util.LinkedList

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View,
    MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener,
    ScanAreaListener, MissionDeleteTaskListener, RadioGroup.OnCheckedChangeListener,
    USBMonitor.OnDeviceConnectListener,
    UsbSerialConnection.Delegate,
    FPVVideoClient.Delegate, SerialPortConnection.Delegate,
    AMapLocationListener {
    private var mSoundPool: SoundPool? = null
    private var mRecordVideoFd: AssetFileDescriptor? = null
    private var flyPointInfoPopup: TaskPopupWindow? = null
    private var mapController: MapController? = null

    private var missionFileListAdapter: MissionFileListAdapter? = null
    private var mBreakpointFlyImpl: BreakpointFlyImpl? = null
    override fun updateRadarModuleDisconnectRelatedUi(drone: Drone) {
        // This clears the flag on the held mDrone, not on the drone passed in.
        mDrone?.mRadarMeasureDistance?.haveRadarModule = false
    }

    override fun showDrawWayPoint() {
        val flRightPopup = findViewById<FrameLayout>(R.id.fl_draw_waypoint)
        // This only acts when the panel is hidden, so repeated calls leave an open panel as it is.
        if (flRightPopup.visibility == View.GONE) {
            // Popup values are refreshed only when no waypoint is held.
            if (missionWayPoint == null) {
                updatePopupUiValue()
            }
            val tvSetupLand = findViewById<TextView>(R.id.tv_setup_land)
            tvSetupLand.visibility =
                    if (AppConfig.FLY_LAND_POINT_AUTO == 0) View.VISIBLE else View.GONE
            findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.VISIBLE
            val rightViewPopup = findViewById<LinearLayout>(R.id.ll_right_content_view)
            rightViewPopup.visibility = View.VISIBLE
            // Map clicks are enabled so points can be drawn while the panel is open.
            mapController?.mapOnClickEnabled(true)
        }
    }
    //飞机需要更新当前的航点标记
    override fun updateCurrentMissionMark() {
        LogUtil.d(
            "MainActivity",
            "mCurrentMissionItemIndex: " + mDrone!!.missionWayPointManager.mCurrentMissionItemIndex
        )
        // Nothing is updated when the drone has no current mission point.
        val point: MissionWayPoint =
            mDrone!!.missionWayPointManager.currentMissionPoint ?: return
        val wayPointList: LinkedList<MissionWayPoint>? = mapController?.wayPointList
        val size = wayPointList?.size
        val index: Int? = mapController?.updateMissionMarkFromIndex(point)
        index?.let {
            // Example with size 10: index 8 is size - 2, so -1 is sent last, even after this call
            // has passed 8. Index 0 still passes here whenever size is at least 3.
            if (it > 0 || size != null && it < size - 2) {
                mBreakpointFlyImpl?.setMissionIndex(it)
            }
            if (size != null && it == size - 2) {
                mBreakpointFlyImpl?.setMissionIndex(-1)
            }
            // The index is shown 1-based.
            showRemindMsgPopup(17, "mCurrentMissionItemIndex = " + (it + 1))
        }
    }

    override fun showSingleFileListDialog(files: List<File>) {
        flyPointInfoPopup?.dismiss()
        val view =
            LayoutInflater.from(this).inflate(R.layout.dialog_mission_file_list, null)
        val recycleView = view.findViewById<RecyclerView>(R.id.rv_mission_file)
        recycleView.layoutManager = LinearLayoutManager(this)
        var missionFileListDialog: AlertDialog? = null
        // The adapter is built once and reused. Later calls only swap its data, so the click
        // listener stays the one set on the first call.
        if (missionFileListAdapter == null) {
            missionFileListAdapter = MissionFileListAdapter(files, this)
            missionFileListAdapter!!.setListener { position, file ->
                missionFileListDialog!!.dismiss()
                val intent =
                    Intent(this@MainActivity, FileEditActivity::class.java)
                intent.putExtra(Constants.EXTRA_MISSION_FILE, file as Serializable)
                startActivityForResult(intent, AppConfig.REQUEST_CODE_MISSION_SET)
            }
        } else {
            missionFileListAdapter!!.setData(files)
        }
        recycleView.adapter = missionFileListAdapter
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.mission_file_list))
        builder.setView(view)
        // This is assigned before the dialog is shown, so the listener never sees it as null on
        // this call.
        missionFileListDialog = builder.create()
        missionFileListDialog.show()
    }

    override fun showMultipleFileListDialog(files: List<MissionFile>) {
        flyPointInfoPopup?.dismiss()
        val view =
                LayoutInflater.from(this).inflate(R.layout.dialog_multi_file_list, null)
        val recycleView = view.findViewById<RecyclerView>(R.id.rv_mission_file)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        tvSure.setOnClickListener {
            val fileAry = ArrayList<MissionFile>()
            for (file in files) {
                if (file.isSelect) {
                    fileAry.add(file)
                }
            }
            // With nothing selected, the dialog stays open and nothing is started.
            if (fileAry.size <= 0) return@setOnClickListener
            val intent = Intent(this@MainActivity, MultipleFileEditActivity::class.java)
            intent.putExtra("files", fileAry as Serializable)
            startActivityForResult(intent, 241)
            mFileListDialog?.dismiss()
        }
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = MultipleMissionFileListAdapter(files, this)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.mission_file_list))
        builder.setView(view)
        // Kept in a field so the sure button can dismiss it after starting the editor.
        mFileListDialog = builder.show()
    }


    private var mFileListDialog: AlertDialog? = null

    override fun showKmlImportDialog(kmlJson: KmlJsonBean) {
        flyPointInfoPopup?.dismiss()
        val intent = Intent(this, KmlImportEditActivity::class.java)
        intent.putExtra("files", kmlJson as Serializable)
        startActivityForResult(intent, 242)
    }

    override fun showFileNotFindRemind() {
        ToastUtils.showShortToast(this, getString(R.string.not_find_accord_file))
    }

    override fun showBatteryCalcErrorDialog() {
        // The dialog is built once and reused. A second call only reshows it if it is hidden, but
        // the remind popup is posted every time.
        if (mCalcErrorDialog == null) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.remind))
            builder.setMessage(resources.getString(R.string.battery_calc_error))
            builder.setPositiveButton(
                    resources.getString(R.string.confirm)
            ) { dialog, _ -> dialog.dismiss() }
            mCalcErrorDialog = builder.create()
            mCalcErrorDialog?.setCancelable(false)
            // The dialog is shown while not focusable, so showing it does not take focus from the
            // activity's window. The activity's system UI visibility is copied onto it, and then
            // focus is given back.
            mCalcErrorDialog?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            mCalcErrorDialog?.show()
            mCalcErrorDialog?.window?.decorView?.systemUiVisibility =
                    window.decorView.systemUiVisibility
            mCalcErrorDialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        } else {
            if (!mCalcErrorDialog!!.isShowing) {
                mCalcErrorDialog?.show()
            }
        }
        showRemindMsgPopup(16, resources.getString(R.string.battery_calc_error))
    }

    override fun showMissionTakCheckFail(msg: String) {
        // This may be called off the main thread, so the popup is posted to the UI thread.
        runOnUiThread { showRemindMsgPopup(16, getString(R.string.mission_task_check_fail) + "(" + msg + ")") }
    }

    override fun showTtsStatus(msg: String) {
        showRemindMsgPopup(16, msg)
    }

    private var missionWayPoint: MissionWayPoint? = null

    override fun updateGpsLockRelatedUi(drone: Drone) {
        val gpsLockType: Int? = drone.mDroneSensorParameter?.droneGpsSensorParameter?.fixType
        showRemindMsgPopup(
            17,
            DroneGpsSensorParameter.getLockTypeDesc(gpsLockType!!)
        )
    }

    //航点排列完成
    override fun completeDrawArea(scanAreaParam: ScanAreaParam) {
        val currentZoom = mapController?.currentZoom!!
        // Waypoints are laid out only at zoom 15 or closer. Otherwise the user is only reminded.
        if (currentZoom >= 15f) {
            val allWayPointList: LinkedList<MissionWayPoint> = LinkedList()
            val latLngList: MutableList<LatLng>? = mapController?.completeDrawArea(scanAreaParam)
            // A null or empty result does nothing, and no reminder is shown.
            if (latLngList != null && latLngList.size > 0) {
                // An area that yields more than 400 points is rejected as a whole, and no
                // waypoints are set.
                if (latLngList.size > 400) {
                    showPointCountOutRangeRemind()
                    return
                }
                for (i in latLngList.indices) {
                    // Only the first point gets type 208. The held missionWayPoint, if any, is
                    // also set to 208.
                    if (i == 0) {
                        missionWayPoint?.wayPointType = 208
                    }
                    val wayPoint = MissionWayPoint()
                    if (i == 0) {
                        wayPoint.wayPointType = 208
                    }
                    // toInt truncates the values, so 25.9 becomes 25.
                    wayPoint.altitude = scanAreaParam.customAltitude.toInt()
                    wayPoint.speed = scanAreaParam.speed.toInt()
                    // Map2D takes longitude before latitude.
                    wayPoint.map2D = Map2D(latLngList[i].longitude, latLngList[i].latitude)
                    allWayPointList.add(wayPoint)
                }
                LogUtil.d("MainActivity", "firstPoint:" + allWayPointList.first())
                LogUtil.d("MainActivity", "lastPoint:" + allWayPointList.last())
                // Only the second point and the last point get a trigger distance here. The last
                // one is forced to 0.
                allWayPointList[1].triggerDist = scanAreaParam.cameraTriggerDistance.toInt()
                allWayPointList.last().triggerDist = 0
                mapController?.setWayPointList(allWayPointList)
                val customScanAreaFragment: Fragment? = supportFragmentManager
                    .findFragmentByTag("CustomScanAreaFragment")
                if (customScanAreaFragment != null && customScanAreaFragment is CustomScanAreaFragment) {
                    customScanAreaFragment.updateScanParam(scanAreaParam, allWayPointList.size)
                }
            }
        } else {
            showMapZoomIsSmallRemind()
        }
    }

    private var mCalcErrorDialog: AlertDialog? = null
    private fun showPointCountOutRangeRemind() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.remind))
        builder.setMessage(getString(R.string.way_point_out_range))
        builder.setPositiveButton(
            resources.getString(R.string.confirm)
        ) { dialog, _ -> dialog.dismiss() }
        val pointOutRangeDialog = builder.create()
        pointOutRangeDialog.setCancelable(false)
        // The same focus sequence as the battery dialog: the dialog opens with the activity's
        // system UI visibility and only then becomes focusable.
        pointOutRangeDialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        pointOutRangeDialog.show()
        pointOutRangeDialog.window!!.decorView.systemUiVisibility = window.decorView.systemUiVisibility
        pointOutRangeDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun adjustDrawArea(value: Boolean) {
        mapController?.mapOnClickEnabled(value)
    }

    override fun getMapScanAreaHelper(): MapScanAreaHelper? {
        return mapController?.mapListener?.mapScanAreaHelper
    }

    override fun holderRecordVideo(drone: Drone) {
        // Every call loads the sample again. Playback waits for the load callback, and only a
        // status of 0 plays it.
        val voiceId: Int? = mSoundPool?.load(mRecordVideoFd, 1)
        // Each call replaces the listener, so the callback plays the id from the latest load.
        mSoundPool?.setOnLoadCompleteListener { _, _, status ->
            if (status == 0) {
                voiceId?.let {
                    mSoundPool?.play(it, 1F, 1F, 1, 0, 1F)
                }
            }
        }
    }

}
