package com.jalrivio.pro.ui

import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.DroneGpsSensorParameter
import com.jalrivio.pro.impl.BreakpointFlyImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener
    , SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, ScanAreaListener,
        MissionDeleteTaskListener, RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate
    , FPVVideoClient.Delegate, SerialPortConnection.Delegate, AMapLocationListener  {


    private var  flyModePopup: PopupWindow ?= null

    private var flyPointInfoPopup: TaskPopupWindow? = null

    private var isVideoFront: Boolean = false

    private var mMapTypePopup: PopupWindow? = null

    private var mapController: MapController? = null

    private var mRemindMsgPopup:PopupWindow ?= null

    private var mGpsDetailPopup:PopupWindow ?= null

    private var mWarnMessageListPopup : PopupWindow ?= null

    private var mBreakpointFlyImpl: BreakpointFlyImpl? = null

    // Called once a drone link is up. It reveals the mode and motor-state views and switches the
    // title icons to their connected images.
    override fun updateConnectedRelatedUi(drone: Drone) {
        //更新UI显示
        findViewById<ImageView>(R.id.iv_pull_down).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_mode).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_form_mode).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_motor_state).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_connect_state).text =
               resources.getString(R.string.main_connect)
        findViewById<ImageView>(R.id.iv_connect_state).setImageResource(R.drawable.main_title_ble_connected_svg)
        findViewById<ImageView>(R.id.iv_msg_remind).setImageResource(R.drawable.main_title_no_message_svg)
        findViewById<ImageView>(R.id.iv_satellite).setImageResource(R.drawable.main_title_status_satellite)
        findViewById<ImageView>(R.id.iv_rc).setImageResource(R.drawable.main_title_status_s_rc_svg)

        // Runs after the UI switch so the alert appears over the connected layout. It does nothing
        // while mBreakpointFlyImpl is still null.
        mBreakpointFlyImpl?.showFlyTaskInterruptAlert()
    }

    /**
     * 飞行模式选择面板
     */
    private fun showFlyModePopup() {
        hideDrawWayPointView()
        // Closes whichever popup was recorded last. On the first call flyModePopup is still null,
        // so mCurrentPopupWindow is set to null until a later call.
        mCurrentPopupWindow?.dismiss()
        mCurrentPopupWindow = flyModePopup
        // The popup is built only once. Later calls only toggle it and return before the inflate
        // and listener setup below.
        flyModePopup?.let{
            if(it.isShowing){
                it.dismiss()
            }else{
                // Offsets are in pixels: 0 horizontally and 2 below tv_mode.
                flyModePopup?.showAsDropDown(findViewById<TextView>(R.id.tv_mode),0,2)
            }
            return
        }
        flyModePopup = PopupWindow().apply {
            // Inflated with a null root, so the layout's own root size is ignored and the
            // WRAP_CONTENT values below decide the size.
            contentView = layoutInflater.inflate(R.layout.popup_fly_mode, null, false)
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height =ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            // Each item's tag carries its flight mode value
            var tv = contentView.findViewById<TextView>(R.id.tv_unknow)
            // Every item shares the activity's onClick, so the tag is the only thing that tells
            // the items apart.
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 100

            tv = contentView.findViewById(R.id.tv_set_height)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 131072

            tv = contentView.findViewById(R.id.tv_gps)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 196608

            tv = contentView.findViewById(R.id.tv_fly_line)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 67371008

            tv = contentView.findViewById(R.id.tv_go_back)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 84148224

            tv = contentView.findViewById(R.id.tv_landing)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 9

            tv = contentView.findViewById(R.id.tv_guide)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 4

            tv = contentView.findViewById(R.id.tv_pause)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 17

            tv = contentView.findViewById(R.id.tv_hover)
            tv.setOnClickListener(this@MainActivity)
            tv.tag = 50593792

        }
        if (flyModePopup != null) {
            flyModePopup?.showAsDropDown(findViewById<TextView>(R.id.tv_mode),0,2)
        }
    }
    // Acts only while the waypoint panel is visible. It clears the current waypoint label and
    // turns off map click handling.
    private fun hideDrawWayPointView(){
        if(findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility == View.VISIBLE){
            findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.GONE
            findViewById<TextView>(R.id.tv_current_way_point)?.let{
                it.text = "--"
            }
            mapController?.let{
                it.mapOnClickEnabled(false)
            }
        }
    }
    private var  mCurrentPopupWindow: PopupWindow? = null

    private var tvSatelliteCount: TextView? = null
    private var tvLockType: TextView? = null
    private var tvLevelDivisor: TextView? = null
    private var tvVerticalDivisor: TextView? = null

    /**
     * 打开GPS详情内容面板
     * 显示：卫星个数，定位类型，卫星dop，垂直dop
     */
    private fun showGpsDetailPopup() {
        // Closes the other panels so the GPS detail is the only popup open. mRemindMsgPopup is
        // left as it is.
        flyModePopup?.dismiss()
        mMapTypePopup?.dismiss()
        mWarnMessageListPopup?.dismiss()
        flyPointInfoPopup?.dismiss()
        hideDrawWayPointView()

        mGpsDetailPopup?.let {
            if(it.isShowing){
                it.dismiss()
            }else{
                // Refreshes the values before showing again, because the drone data may have
                // changed while the popup was hidden.
                setGpsPopupUiData()
                mGpsDetailPopup?.showAsDropDown(findViewById<ImageView>(R.id.iv_satellite), 0, 32)
            }
            return
        }
        mGpsDetailPopup = PopupWindow().apply {
            contentView = layoutInflater.inflate(R.layout.popup_gps_details, null, false)
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height =ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true

            // Kept in fields so setGpsPopupUiData can update them later. Before the first open
            // they are null, and the ?.let calls skip them.
            tvSatelliteCount = contentView.findViewById(R.id.tv_satellite_count)
            tvLockType = contentView.findViewById(R.id.tv_lock_type)
            tvLevelDivisor = contentView.findViewById(R.id.tv_level_divisor)
            tvVerticalDivisor = contentView.findViewById(R.id.tv_vertical_divisor)
            setGpsPopupUiData()

        }
        if (mGpsDetailPopup != null) {

            mGpsDetailPopup?.showAsDropDown(findViewById<ImageView>(R.id.iv_satellite),0, 32)
        }
    }

    // A missing drone, sensor set or GPS data shows defaults. With no drone, the count reads "0"
    // and both dop values read "0.0".
    private fun setGpsPopupUiData(){
        val count = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.satelliteCount ?:0
        tvSatelliteCount?.let{
            it.text = count.toString()
        }

        val type = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.fixType ?:0
        tvLockType?.let{
            it.text = DroneGpsSensorParameter.getLockTypeDesc(type).toString()
        }

        val level = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.mLevelDivisor ?:0f
        tvLevelDivisor?.let{
            it.text = level.toString()
        }

        val vertical = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.mVerticalDivisor ?:0f
        tvVerticalDivisor?.let{
            it.text = vertical.toString()
        }
    }

    private fun controlSlideMenu(){
        flyPointInfoPopup?.dismiss()
        hideDrawWayPointView()
        mWarnMessageListPopup?.dismiss()
        mRemindMsgPopup?.dismiss()
        mGpsDetailPopup?.dismiss()
        findViewById<FrameLayout>(R.id.fl_video_param_menu).visibility = View.GONE
        // While the video is in front, the map type popup is left open.
        if(!isVideoFront) {
            mMapTypePopup?.dismiss()
        }

        // Toggles the right-hand drawer.
        if(findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        }else{
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
        }
    }

    override fun onBackPressed() {
        // Back closes an open start-side drawer instead of leaving the activity.
        if(findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        }else {
            super.onBackPressed()
        }
    }
}
