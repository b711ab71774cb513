package com.jalrivio.pro.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.DroneType
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.presenter.MainPresenter
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.RxJavaTransformer
import com.jalrivio.pro.utils.ShellUtils
import com.jalrivio.pro.utils.SysLogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.jalrivio.pro.viewholder.AutoFlyViewHolder
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import kotlinx.android.synthetic.main.activity_main.*

import io.reactivex.Observable
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener,
        SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
        CompoundButton.OnCheckedChangeListener, ScanAreaListener,
        MissionDeleteTaskListener, RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener,
        UsbSerialConnection.Delegate, FPVVideoClient.Delegate, SerialPortConnection.Delegate, AMapLocationListener{

    companion object {
        const val MAIN_ACTIVITY = "MainActivity"
    }

    private var mMainPresenter: MainContact.Presenter? = null
    private var isCreate = false
    private var mapController: MapController? = null
    private var mAutoFlyViewHolder: AutoFlyViewHolder? = null
    private var mDroneType: DroneType? = null
    private var mRemindMsgPopup: PopupWindow? = null
    private var mUSBMonitor: USBMonitor? = null


    /**
     * 通过 shell 将 logcat 日志导出到指定文件
     */
    private fun catchLogcatLogWithShell(crashLogCatPath: String?): Boolean {
        // A null or empty path returns false without running the shell.
        if (TextUtils.isEmpty(crashLogCatPath)) {
            return false
        }
        val commandList = ArrayList<String>()
        // -d dumps the current buffer and exits, -v time stamps each line, and -f writes to the
        // given file.
        commandList.add("logcat -d -v time -f $crashLogCatPath")
        val result = ShellUtils.execCommand(commandList, false)
        // Success means only a shell exit status of 0.
        return result.result == 0
    }



    private var startExitTime = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit. A first press, or one more than 2000 ms after
            // the last, only shows the toast and restarts the window. For example, presses at 0 ms
            // and 1500 ms exit, but a press at 2500 ms only toasts again.
            if ((System.currentTimeMillis() - startExitTime) > 2000) {
                Toast.makeText(this, resources?.getString(R.string.click_again_exit_app), Toast.LENGTH_SHORT).show()
                startExitTime = System.currentTimeMillis()
            } else {
                // Ends the whole process directly instead of finishing the activity, so the usual
                // lifecycle cleanup is not relied on here.
                System.exit(0)
            }
            // Consuming the back key keeps super from finishing the activity on the first press.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化共享参数
     */
    private fun initSharePreference() {
        AppConfig.FLY_SPEED = flySpeed
        AppConfig.FLY_ALTITUDE = flyAltitude
        AppConfig.MAX_FLY_ALTITUDE = flyMaxAltitude
        AppConfig.TAKE_OFF_ALTITUDE=takeOffAltitude
        AppConfig.FLY_FOLLOW_MODE = flyFollowMode
        AppConfig.FLY_LAND_POINT_AUTO = landPointAutoAddMode
        AppConfig.PREVIEW_PICTURE_SAVE_MODE = previewPictureSaveMode
        AppConfig.PUSH_STREAM_MODE = pushStreamMode
        AppConfig.PLAY_VOICE = mPlayVoice
        AppConfig.VERSION_UPGRADE = versionUpgrade
        AppConfig.reportDataMode = reportData
        AppConfig.rcControlMode = rcControlMode
        AppConfig.mapType = mapType
        // initView and initPresenter branch on AppConfig.deviceType, so it must be set before they
        // run.
        AppConfig.deviceType = getDeviceType()

        // getExternalFilesDir returns null when shared storage is unavailable, so pictures fall
        // back to AppConfig.IMAGE_CACHE.
        val path = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (path != null) {
            AppConfig.CACHE_DIR_PICTURE = path.toString()
        } else {
            AppConfig.CACHE_DIR_PICTURE = AppConfig.IMAGE_CACHE
        }
    }

    override fun onResume() {
        // The screen is kept on only while resumed; onPause clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MainPresenter.onResume = true
        super.onResume()
        isCreate = true
        LogUtil.d(MAIN_ACTIVITY, "onResume")
        mapController?.onMapResume()
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mapController?.onMapPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapController?.onMapStart()
    }

    override fun onStop() {
        super.onStop()

        LogUtil.d(MAIN_ACTIVITY, "onStop...1")
        // The USB link and monitor are released on every stop. onDestroy repeats this, and the
        // null checks make the second release a no-op for the monitor.
        disconnected()
        mUSBMonitor?.unregister()
        mUSBMonitor?.destroy()
        mUSBMonitor = null


        LogUtil.d(MAIN_ACTIVITY, "onStop...2")

        mapController?.onMapStop()
        // The popup is dismissed and dropped so it is not left on a stopped window.
        mRemindMsgPopup?.dismiss()
        mRemindMsgPopup = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mMainPresenter?.release()
        mapController?.onMapDestroy()
        clearConnectedThread()
        disconnected()
        mUSBMonitor?.unregister()
        mUSBMonitor?.destroy()
        mUSBMonitor = null
        SysLogUtil.getInstance().release()

        LogUtil.d(MAIN_ACTIVITY, "onDestroy...")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        when (requestCode) {
            //扫描区域
            241, 242 -> {
                val points = data?.getSerializableExtra("points")
                val missionWayPoints = points as ArrayList<MissionWayPoint>?
                val mode = data?.getIntExtra("mode", 0)
                // A null or empty result adds nothing to the map and leaves the scan mode
                // unchanged.
                if ((missionWayPoints == null) || (missionWayPoints.size <= 0)) {
                    return
                }

                // Copied into a LinkedList so the home point can be put at the front.
                val missionWayLinkedList = LinkedList<MissionWayPoint>()
                for (wayPoint in missionWayPoints) {
                    missionWayLinkedList.add(wayPoint)
                }

                LogUtil.d(MAIN_ACTIVITY, missionWayLinkedList.toString())

                // 航点设置
                val missionWayPoint = MissionWayPoint()
                missionWayPoint.altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE
                missionWayPoint.speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED
                missionWayPoint.delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY
                // This is null whenever any link of the chain is null, such as when there is no
                // drone or no home position.
                missionWayPoint.map2D = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition
                missionWayPoint.wayPointType = 208
                // Mode 1 keeps the returned points as they are. Any other mode, including a
                // missing extra or null data, puts this home-position point first. For example, 3
                // returned points become 4 on the map.
                if (mode != 1) {
                    missionWayLinkedList.addFirst(missionWayPoint)
                }

                mapController?.scanAreaMode(if (mode == 1) MissionWayPointMode.MODE_SCAN_POINT
                else MissionWayPointMode.MODE_WAY_POINT)
                mapController?.addWayPointListOnMap(missionWayLinkedList)
            }


            243->{
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.showShortToast(this, getString(R.string.bluetooth_enable_hint))
                }
            }
        }
    }

    private fun initView() {
        iv_battery.setImageResource(R.drawable.battery_0)
        // The connect row responds to clicks only when deviceType is 0.
        if(AppConfig.deviceType==0){
            ll_connect.setOnClickListener(this)
        }
        iv_launch.setOnClickListener(this)
        fl_dashboard.setOnClickListener(this)
        tv_mode.setOnClickListener(this)
        iv_setup.setOnClickListener(this)
        ll_setup.setOnClickListener(this)
        iv_point_info.setOnClickListener(this)
        iv_draw_fly_point.setOnClickListener(this)
        iv_location.setOnClickListener(this)
        iv_location.setOnClickListener(this)
        iv_go_home.setOnClickListener(this)
        iv_draw_area.setOnClickListener(this)
        iv_draw_nofly.setOnClickListener(this)
        iv_map_change.setOnClickListener(this)
        iv_map_eraser.setOnClickListener(this)
        fl_map.setOnClickListener(this)
        fl_video.setOnClickListener(this)
        iv_msg_remind.setOnClickListener(this)
        iv_rc.setOnClickListener(this)
        iv_satellite.setOnClickListener(this)
        tv_gps_count1.setOnClickListener(this)
        tv_divisor.setOnClickListener(this)
        iv_pre.setOnClickListener(this)
        iv_next.setOnClickListener(this)
        power_tips_close.setOnClickListener(this)
        ll_power_tips_close.setOnClickListener(this)
        cb_take_photo.setOnCheckedChangeListener(this)
        tv_height.setOnClickListener(this)
        tv_height_positions.setOnClickListener(this)
        fPVVideoView.setOnClickListener(this)
        tv_no_video_hint.setOnClickListener(this)
        iv_take_off.setOnClickListener(this)
        iv_take_photo.setOnClickListener(this)
        iv_record.setOnClickListener(this)
        iv_video_menu.setOnClickListener(this)
        iv_close_video_param.setOnClickListener(this)
        cb_auto_exposure_time.setOnCheckedChangeListener(this)
        rg_video_resolution.setOnCheckedChangeListener(this)

        sb_brightness.setOnSeekBarChangeListener(this)
        sb_contrast.setOnSeekBarChangeListener(this)
        sb_tonal.setOnSeekBarChangeListener(this)
        sb_saturation.setOnSeekBarChangeListener(this)
        initViewTouch()
        //初始化地图
        initDrawerContentMenu()
        initMapView()
        initDrawWayPointView()

        mAutoFlyViewHolder = AutoFlyViewHolder(applicationContext, mDrone)
        if (mAutoFlyViewHolder != null) {
            // Index 0 draws this view first, behind the other children of fl_bottom_msg.
            fl_bottom_msg.addView(mAutoFlyViewHolder!!.mView, 0)
        }
    }

    private fun initPresenter() {
        // The drone fragments and presenter are set up once, 1000 ms after this call, not during
        // it.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .compose(RxJavaTransformer.applySchedulers())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {

                        try {
                            generalSetupFragment?.setDrone(mDrone)
                            controllerFragment?.setDrone(mDrone)
                            flySetupFragment?.setDrone(mDrone)
                            mDroneType = DroneType(this@MainActivity,mDrone)
                            mMainPresenter = MainPresenter(this@MainActivity, mDrone)
                            mMainPresenter?.start()
                            // Device type 0 connects over Bluetooth; every other type opens the
                            // flight controller serial port.
                            when (AppConfig.deviceType == 0) {
                                true -> {
                                    initBluetooth()
                                    LogUtil.d(MAIN_ACTIVITY, "初始化H10数据相关" )
                                }
                                else -> {
                                    if(mMainPresenter!=null){
                                        (mMainPresenter as MainPresenter).initFcSerialPort()
                                        LogUtil.d(MAIN_ACTIVITY, "初始化H12数据相关" )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LogUtil.d(MAIN_ACTIVITY, "初始化失败." )
                        }
                    }
                })
    }

    private fun initViewTouch() {
        // Returning true consumes every touch on the title bar and drawer, so none reaches the
        // views behind them.
        fl_title.setOnTouchListener { _, _ -> true }
        ll_drawer.setOnTouchListener { _, _ -> true }
    }
}
