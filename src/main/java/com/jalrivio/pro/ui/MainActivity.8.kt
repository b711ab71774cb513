package com.jalrivio.pro.ui

import android.app.AlertDialog
import android.support.v4.app.Fragment
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.presenter.DebugParameterPresenter
import com.jalrivio.pro.ui.adapter.DrawerContentAdapter
import com.jalrivio.pro.ui.fragment.DebugDroneParameterFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient

// Handlers that switch between the video and map layouts, open the debug parameter
// module, set the landing point and show the dialogs.
class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View,
    MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
    CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate,
    FPVVideoClient.Delegate, SerialPortConnection.Delegate, AMapLocationListener {

    private var mMainPresenter: MainContact.Presenter? = null
    private var mapController: MapController? = null
    private var isVideoFront: Boolean = false
    private lateinit var fragments: ArrayList<Fragment>
    private lateinit var tabNames: MutableList<String>
    private lateinit var drawerContentAdapter: DrawerContentAdapter

    private var index = -1
    private var mMapTypePopup: PopupWindow? = null
    private var mGpsDetailPopup: PopupWindow? = null
    private var mRemindMsgPopup: PopupWindow? = null
    private var mWarnMessageListPopup: PopupWindow? = null

    private var mLaunchIconClickCount: Int = 0

    private var missionWayPoint: MissionWayPoint? = null

    private var debugDroneParameterFragment: DebugDroneParameterFragment? = null

    private var flyPointInfoPopup: TaskPopupWindow? = null

    private fun controlRadarModule(isHide: Boolean){
        val radarLayout = findViewById<RelativeLayout>(R.id.rl_radar_info) as RelativeLayout
        radarLayout.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    private fun showDrawFlyPointView() {
        // The reminder popup is closed first so it does not sit over the drawing panel.
        mRemindMsgPopup?.dismiss()
        updatePopupUiValue()
        findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.VISIBLE
        // The manual landing-point button is offered only when FLY_LAND_POINT_AUTO is 0.
        findViewById<TextView>(R.id.tv_setup_land).visibility =
            if (AppConfig.FLY_LAND_POINT_AUTO == 0) View.VISIBLE else View.GONE
        // Map taps are enabled before switching to waypoint mode, so taps on the map can place
        // points once the panel is visible.
        mapController?.mapOnClickEnabled(true)
        mapController?.scanAreaMode(MissionWayPointMode.MODE_WAY_POINT)
        mapController?.refreshAllWayPoint(false)
    }

    // More than five taps on the launch icon unlock the hidden debug parameter tab
    private fun openDebugParamHideModule() {
        // The counter is pre-incremented, so the sixth tap is the first to pass. It is reset after
        // a failure or when the tab already exists, but not after success.
        if (++mLaunchIconClickCount > 5) {
            if (debugDroneParameterFragment == null) {
                // The tab is only added while paramStatus is 0. A null drone or parameter set also
                // fails this check and shows the failure toast.
                if (mDrone?.mDroneFlyParameter?.paramStatus == 0) {
                    ToastUtils.showLongToast(this, resources.getString(R.string.open_debug_param_mode))
                    debugDroneParameterFragment = DebugDroneParameterFragment.INSTANCE()
                    debugDroneParameterFragment?.setDrone(mDrone)
                    debugDroneParameterFragment?.let { fragment ->
                        val array = mDrone?.mDroneFlyParameter?.mParametersQueue
                        fragment.setPresent(DebugParameterPresenter(array, this, fragment))
                        // The fragment and its tab name are appended together so both lists keep
                        // matching positions. The adapter is told about the change only after both
                        // are added.
                        fragments.add(fragment)
                        tabNames.add(resources.getString(R.string.setup_param))
                        drawerContentAdapter.notifyDataSetChanged()
                    }
                    // Returning here skips the reset, so the count stays above five. The next tap
                    // finds the fragment set, shows the "already" toast and resets the count.
                    return
                }
                ToastUtils.showLongToast(this, resources.getString(R.string.open_debug_param_mode_failure))
            } else {
                ToastUtils.showLongToast(this, resources.getString(R.string.already_debug_param_mode))
            }
            mLaunchIconClickCount = 0
        }
    }

    private fun setLandMission() {
        // Without a map2D on the mission, no landing point is attempted and the failure toast is
        // shown directly.
        if (missionWayPoint?.map2D != null) {
            // Only 1 and -1 produce a toast. Any other result, including null when there is no map
            // controller, is silently ignored.
            val setupResult: Int? = mapController?.setLandWayPoint(index)
            when (setupResult) {
                1 -> {
                    ToastUtils.showShortToast(this, resources.getString(R.string.setup_land_success))
                }
                -1 -> {
                    ToastUtils.showShortToast(this, resources.getString(R.string.setup_land_failure))
                }
                else -> {
                }
            }
        } else {
            ToastUtils.showShortToast(this, resources.getString(R.string.setup_land_failure))
        }
    }

    private fun switchToVideoUI() {
        LogUtil.d("MainActivity", "切换到视频页面")
        hideDrawWayPointView()
        flyPointInfoPopup?.dismiss()
        mMapTypePopup?.dismiss()
        mWarnMessageListPopup?.dismiss()
        mGpsDetailPopup?.dismiss()
        mRemindMsgPopup?.dismiss()
        val mapFragment = findViewById<FrameLayout>(R.id.fl_map)
        val videoFragment = findViewById<FrameLayout>(R.id.fl_video)
        // The arguments are map then video here, and the reverse in switchToMapUI.
        switchWindowSize(mapFragment, videoFragment)
        // The order sets the stacking: video lowest, then map, then the main content on top.
        findViewById<FrameLayout>(R.id.fl_video).bringToFront()
        findViewById<FrameLayout>(R.id.fl_map).bringToFront()
        findViewById<RelativeLayout>(R.id.rl_main_content).bringToFront()
        // The flag and the map controller are updated together so both agree on which view is in
        // front.
        isVideoFront = true
        mapController?.videoOnFront(true)
        mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.let {
            mapController?.updateDronePosition(it.dronePosition, mDrone?.mDroneSensorParameter?.yaw!!, true, 1)
        }
        findViewById<RelativeLayout>(R.id.video_settings_menu).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.drone_settings_menu).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_mount_type_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_right_menu).visibility = View.GONE
    }

    private fun switchToMapUI() {
        val map_fragment = findViewById<FrameLayout>(R.id.fl_video)
        val video_fragment = findViewById<FrameLayout>(R.id.fl_map)
        switchWindowSize(map_fragment, video_fragment)
        val fl_map = findViewById<FrameLayout>(R.id.fl_map)
        fl_map.bringToFront()
        val video_fy = findViewById<FrameLayout>(R.id.fl_video)
        // The order is the reverse of switchToVideoUI: map lowest, video above it, then the main
        // content. The waypoint drawing panel ends up topmost.
        video_fy.bringToFront()
        val main_content = findViewById<RelativeLayout>(R.id.rl_main_content)
        main_content.bringToFront()
        val draw_waypoint_content = findViewById<FrameLayout>(R.id.fl_draw_waypoint)
        draw_waypoint_content.bringToFront()
        findViewById<FrameLayout>(R.id.fl_video_param_menu).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.video_settings_menu).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.drone_settings_menu).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_right_menu).visibility = View.VISIBLE
        isVideoFront = false
        mapController?.videoOnFront(false)
    }

    override fun showFlyWayDangerRemind(index: Int) {
        val alertDialog = AlertDialog.Builder(this@MainActivity).apply {
            setTitle(getString(R.string.remind))
            setMessage(getString(R.string.fly_way_danger_remind))
            setPositiveButton(getString(R.string.delete_fly_way),
                { dialog, which ->
                    deleteMissionTask()
                    dialog.dismiss()
                })
            setNegativeButton(getString(R.string.cancel), null)
        }
        alertDialog.show()
    }

    override fun flyWaySafety() {
        var str = resources.getString(R.string.mission_safety_check_by)
        showRemindMsgPopup(17, str)
    }

    private fun showGoHomeDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setNegativeButton(resources?.getString(R.string.cancel), { dialog, id ->
            dialog.dismiss()
        })
        builder.setPositiveButton(resources?.getString(R.string.confirm), { dialog, id ->
            mMainPresenter?.setUpDroneFlyMode(84148224)
        })
        val mAlertDialog = builder.create()
        //标题
        mAlertDialog.setTitle(resources?.getString(R.string.rtl_remind))
        //内容
        mAlertDialog.setMessage(resources?.getString(R.string.whether_switch_rtl_mode))
        // The dialog cannot be dismissed by back or an outside tap, so one of the two buttons must
        // be chosen.
        mAlertDialog.setCancelable(false)
        // Show the dialog unfocusable and copy the activity's system UI flags onto it
        mAlertDialog.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Shown while still unfocusable, the dialog does not take focus from the activity. This
        // keeps the activity's hidden system bars from reappearing.
        mAlertDialog.show()
        // The flags are copied only after show(), once the dialog's decor view exists.
        val uiOptions = window.decorView.systemUiVisibility
        mAlertDialog.window.decorView.systemUiVisibility = uiOptions
        // Make the dialog focusable again
        mAlertDialog.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

}
