package com.jalrivio.pro.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.AltPopupWindow
import com.jalrivio.pro.ui.widget.BluetoothListPopupWindow
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.RxJavaTransformer
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.enums.Sizes
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.serial.SerialPortControl
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialControl
import com.galbedex.fpvlibrary.video.FPVVideoClient
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View,
        MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
        CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
        RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener,
        UsbSerialConnection.Delegate, FPVVideoClient.Delegate, SerialPortConnection.Delegate,
        AMapLocationListener {


    private var mMainPresenter: MainContact.Presenter? = null

    private var mapController: MapController? = null

    private var mBluetoothAdapter: BluetoothAdapter? = null

    private var altPopupWindow: AltPopupWindow? = null

    private var isBluetoothConnected = false
    private var mCurrentBluetoothDevice: BluetoothDevice? = null

    private var mBluetoothPopupWindow: BluetoothListPopupWindow? = null

    private var isVideoConnected = false

    private var mSerialPortControl: SerialPortControl? = null

    private var mUsbSerialControl: UsbSerialControl? = null

    private var missionWayPoint: MissionWayPoint? = null

    private var mMapTypePopup: PopupWindow? = null

    private var index = 0      // 编辑航点的编号



    /**
     * Both links get the same size. A null control is skipped, so this works with only USB or only
     * serial connected.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId){
            R.id.rb_smooth -> {
                LogUtil.d("MainActivity", "设置 Smooth...")
                mUsbSerialControl?.setResolution(Sizes.Size_320x240)
                mSerialPortControl?.setResolution(Sizes.Size_320x240)
            }
            R.id.rb_sd -> {
                LogUtil.d("MainActivity", "设置 SD...")
                mUsbSerialControl?.setResolution(Sizes.Size_1280x720_1500k)
                mSerialPortControl?.setResolution(Sizes.Size_1280x720_1500k)
            }
            R.id.rb_hd -> {
                LogUtil.d("MainActivity", "设置 HD...")
                mUsbSerialControl?.setResolution(Sizes.Size_640x480)
                mSerialPortControl?.setResolution(Sizes.Size_640x480)
            }
        }
    }

    /**
     *  设置是否执行航点拍摄
     */
    private fun takePhotoMission(isChecked: Boolean) {
        tv_take_photo_tag.setTextColor(if (isChecked) ContextCompat.getColor(this, R.color.blue) else ContextCompat
                .getColor(this, R.color.white))
        // The flag is kept in AppConfig and also on the selected waypoint, if one is set.
        AppConfig.DRAW_WAY_TAKE_PHOTO = isChecked
        // With no selected waypoint only the label color and the AppConfig flag change.
        missionWayPoint?.apply {
            this.isTakePhoto = isChecked
            mapController?.setupSelectedWayPointParam(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.tv_assign -> location()
            R.id.tv_task -> showMissionTaskDetail()
            R.id.tv_top_more, R.id.iv_function -> controlSlideMenu()
            R.id.tv_take_off -> takeOff()
            R.id.tv_flight_model -> showFlyMode()
            R.id.bt_back -> switchFlyMode2GoHome()
            R.id.tv_axis, R.id.iv_sport, R.id.iv_speaker -> showGpsDetailPopup()
            R.id.tv_mode_log -> showLogRemindDetail()
            R.id.tv_mission_show, R.id.tv_take_photo_mission -> controlDrawMissionView()
            R.id.tv_draw_mission -> showDrawFlyPointView()
            R.id.bt_end_mission, R.id.tv_fly_set -> closeDrawMissionView()
            R.id.bt_clear_way_points -> deleteMissionPoint()
            R.id.btn_fly_params -> reloadFlyParams()
            R.id.tv_rtk_connect2 -> index.setModifyLatLong()
            // index is the number of the waypoint being edited, passed on to step to the next or
            // previous point.
            R.id.bt_next -> mapController?.nextWayPoint(index)
            R.id.bt_previous -> mapController?.preWayPoint(index)
            R.id.btn_landing -> setLandMission()
            R.id.tv_frequency -> {
                // Video menus and snapshots do nothing until a video link is up.
                if (!isVideoConnected) return
                if (fl_video_param_menu.visibility == View.VISIBLE) fl_video_param_menu.visibility = View.GONE
                else {
                    fl_video_param_menu.visibility = View.VISIBLE
                }
            }
            R.id.tv_heq -> {
                if (!isVideoConnected) return
                // The timestamp is always 14 digits, year down to second, so names sort in time
                // order.
                val imageName = "heq_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ".jpg"
                LogUtil.d("MainActivity", "保存图片, imageName: $imageName")
                val imagePath = AppConfig.IMAGE_CACHE + imageName
                val file = File(imagePath)
                // The name only goes down to the second, so two taps in the same second give the
                // same path. The older file is deleted so the new frame replaces it.
                if (file.exists()) file.delete()
                // This cast throws if fPVVideoView is not a GLHttpVideoSurface.
                val glHttpVideoSurface = fPVVideoView as GLHttpVideoSurface
                val bitmap = glHttpVideoSurface.bitmap
                // Observable.just runs saveScreenshotImage right away on the current thread,
                // before the Rx chain exists. Only the toast with its result is delivered through
                // the schedulers.
                Observable.just(saveScreenshotImage(imagePath, bitmap))
                        .compose(RxJavaTransformer.applySchedulers())
                        .subscribe { result ->
                            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
                        }
            }
            R.id.tv_distance, R.id.tv_setting -> {
                //高度调节
                if (altPopupWindow != null && altPopupWindow!!.isShowing) {
                    return
                } else {
                    altPopupWindow = AltPopupWindow(this, mDrone)
                    altPopupWindow?.apply {
                        // The offsets move the popup left of and above the tv_height anchor.
                        showAsDropDown(tv_height, -50, -260)
                    }
                }
            }
            R.id.tv_video, R.id.iv_video_size -> switchToVideoUI()
            R.id.bt_kml -> mMainPresenter?.kmlImport()
            R.id.iv_image -> switchMapType()
            R.id.tv_line_travel -> mapController?.clearFlyTrackLine()
            R.id.tv_unknow,R.id.tv_pause,R.id.tv_guide,R.id.tv_landing,R.id.tv_go_back,
            R.id.tv_fly_line,R.id.tv_gps,R.id.tv_set_height,R.id.tv_hover -> switchAppointMode(v)
            R.id.iv_bluetooth -> {
                //再次点击则关闭连接
                if (isBluetoothConnected) {
                    val builder = MaterialDialog.Builder(this)
                            .title(R.string.bluetooth_dialog_hint)
                            .content(String.format(
                                    getString(R.string.bluetooth_disconnect_hint),
                                    mCurrentBluetoothDevice?.name))
                            .positiveText(R.string.bluetooth_dialog_ok)
                            .onPositive { _, _ ->
                                clearConnectedThread()
                            }
                            .negativeText(R.string.bluetooth_dialog_cancel)
                    builder.show()
                    return
                }

                // If the device list is already open, refresh it with the devices found so far
                // instead of restarting discovery.
                if (mBluetoothPopupWindow != null && mBluetoothPopupWindow!!.isShowing) {
                    mBluetoothPopupWindow?.setBluetoothDevices(mBluetoothDevices)
                    return
                }

                // The result of the enable request comes back to onActivityResult with request
                // code 243. Scanning waits for a later tap.
                if (mBluetoothAdapter != null && !mBluetoothAdapter!!.isEnabled) {
                    val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableIntent, 243)
                    return
                }
                // Cancel a running discovery so startDiscovery begins a new scan.
                if (mBluetoothAdapter != null && mBluetoothAdapter!!.isDiscovering) {
                    mBluetoothAdapter?.cancelDiscovery()
                }
                // With no adapter this is false, so the list popup never opens.
                val startDiscoverySuccess = mBluetoothAdapter != null && mBluetoothAdapter!!.startDiscovery()
                if (startDiscoverySuccess) {
                    showBluetoothPopupWindow()
                }
            }
            R.id.bt_close_video_param_menu -> fl_video_param_menu.visibility = View.GONE
            R.id.tv_frequency2 -> {
                if (!isVideoConnected) return
            }

            // A tap on the tip or the logo hides the power tip.
            R.id.power_tips, R.id.iv_logo -> power_tips.visibility = View.GONE
        }

    }

    /**
     *  显示地图切换图层列表
     */
    private fun showMapTypePopup() {
        // The popup is built once and reused. Later calls only show it again, and do nothing while
        // it is already showing.
        if (mMapTypePopup != null) {
            if (mMapTypePopup != null && mMapTypePopup!!.isShowing) {
                return
            } else {
                mMapTypePopup?.apply {
                    showAsDropDown(iv_map_change, 0, 2)
                }
            }
            return
        }
        mMapTypePopup = PopupWindow().apply {
            this.width = ViewGroup.LayoutParams.WRAP_CONTENT
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.contentView = this@MainActivity.layoutInflater.inflate(R.layout.popup_map_type, null, false)
            this.isOutsideTouchable = true
            val rgMapType = this.contentView.findViewById<RadioGroup>(R.id.rg_map_type)
            // Picking any entry switches the map type and closes the popup. The checked id is not
            // used here.
            rgMapType.setOnCheckedChangeListener { _, _ ->
                this@MainActivity.switchMapType()
                dismiss()
            }
        }
        mMapTypePopup?.apply {
            showAsDropDown(iv_map_change, 0, 2)
        }
    }

}
