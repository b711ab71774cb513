/*
 * Runs the main flight screen: an AMap map, a video view, a tabbed settings drawer, a waypoint
 * editing panel and many popups. It is the MainContact.View handed to MainPresenter, and its
 * update… methods redraw the screen from a Drone. onCreate copies stored preferences into
 * AppConfig before building views. A one-second timer then creates the presenter and sets up the
 * flight link: Bluetooth when AppConfig.deviceType is 0, otherwise the presenter's serial port.
 * Video bytes come over USB serial or /dev/ttyHS0 into FPVVideoClient, which calls renderI420 and
 * setVideoSize to draw. Panel edits go into both AppConfig defaults and the selected
 * missionWayPoint, and warnings collect in warnMessages.
 */
package com.jalrivio.pro.ui

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.hardware.usb.UsbDevice
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.MapView
import com.jalrivio.pro.App
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.DroneType
import com.jalrivio.pro.data.drone.DroneWarnText
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.fc.bluetooth.BluetoothConnectThread
import com.jalrivio.pro.data.fc.bluetooth.BluetoothConnectedManager
import com.jalrivio.pro.impl.BreakpointFlyImpl
import com.jalrivio.pro.impl.MissionTaskImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.DrawerContentAdapter
import com.jalrivio.pro.ui.adapter.MissionFileListAdapter
import com.jalrivio.pro.ui.adapter.SystemMessageAdapter
import com.jalrivio.pro.ui.adapter.WayPointInfoAdapter
import com.jalrivio.pro.ui.fragment.ControlSetupFragment
import com.jalrivio.pro.ui.fragment.DebugDroneParameterFragment
import com.jalrivio.pro.ui.fragment.FlySetupFragment
import com.jalrivio.pro.ui.fragment.GeneralSetupFragment
import com.jalrivio.pro.ui.fragment.paddle.PaddleCheckBaseFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.AltPopupWindow
import com.jalrivio.pro.ui.widget.BluetoothListPopupWindow
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.MmcPreference
import com.jalrivio.pro.viewholder.AutoFlyViewHolder
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.serial.SerialPortControl
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialControl
import com.galbedex.fpvlibrary.video.FPVVideoClient
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.Log
import com.amap.api.location.AMapLocation
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.SysLogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.DeviceFilter
import com.galbedex.fpvlibrary.utils.BusinessUtils
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import java.io.File
import java.text.SimpleDateFormat
import android.app.Activity
import android.os.Environment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import com.jalrivio.pro.config.MissionWayPointMode
import com.jalrivio.pro.presenter.MainPresenter
import com.jalrivio.pro.utils.RxJavaTransformer
import com.jalrivio.pro.utils.ShellUtils
import kotlinx.android.synthetic.main.activity_main.*
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.widget.FrameLayout
import com.blankj.utilcode.util.KeyboardUtils
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import com.galbedex.fpvlibrary.enums.Sizes
import java.util.Date
import android.bluetooth.BluetoothSocket
import android.content.DialogInterface
import android.graphics.Bitmap
import android.widget.LinearLayout
import com.afollestad.materialdialogs.DialogAction
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.ui.adapter.BluetoothListAdapter
import com.jalrivio.pro.utils.MapUtils
import java.io.FileOutputStream
import android.app.Dialog
import android.widget.EditText
import android.widget.ImageView
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.ui.widget.CustomDialog
import com.jalrivio.pro.ui.widget.TakeOffDetectionDialog
import com.jalrivio.pro.utils.KeyboardktUtils
import android.widget.RelativeLayout
import com.jalrivio.pro.presenter.DebugParameterPresenter
import android.animation.ObjectAnimator
import android.view.inputmethod.EditorInfo
import com.jalrivio.pro.view.NumberEditText
import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import com.jalrivio.pro.utils.DateFormatUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.jalrivio.pro.data.drone.DroneGpsSensorParameter
import android.view.LayoutInflater
import com.jalrivio.pro.ui.fragment.paddle.EightPaddleCheckFragment
import com.jalrivio.pro.ui.fragment.paddle.FourPaddleCheckFragment
import com.jalrivio.pro.ui.fragment.paddle.SixPaddleCheckFragment
import com.jalrivio.pro.ui.widget.CustomViewPager
import com.jalrivio.pro.ui.widget.ParameterLoadProgressView
import org.jetbrains.anko.find
import java.util.Locale
import kotlin.math.abs
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.map.MapScanAreaHelper
import com.jalrivio.pro.power.KmlImportEditActivity
import com.jalrivio.pro.power.bean.KmlJsonBean
import com.jalrivio.pro.ui.adapter.MultipleMissionFileListAdapter
import com.jalrivio.pro.ui.fragment.CustomScanAreaFragment
import java.io.Serializable
import android.content.BroadcastReceiver

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener, UsbSerialConnection.Delegate, FPVVideoClient.Delegate,
    SerialPortConnection.Delegate, AMapLocationListener, USBMonitor.OnDeviceConnectListener {
    /**
     * Log tag and request codes. Several callers pass the literal values 241, 242 and 243 rather
     * than these names, and onActivityResult matches on those same literals.
     */
    companion object {
        private const val TAG = "MainActivity"

        //启动项目设置button的点击次数，用于开启隐藏按键
        const val OPEN_HIDE_FRAGMENT_CLICK_COUNT = 5

        /**
         * initBluetooth and the ll_connect click both pass the literal 243. The 243 branch of
         * onActivityResult only reacts when the user refuses to enable Bluetooth.
         */
        const val ACTIVITY_REQUEST_ENABLE_BLUETOOTH = 243//启动蓝牙请求码

        /**
         * showKmlImportDialog starts the KML editor with the literal 242. onActivityResult handles
         * 242 the same way as 241, the multi-file editor result.
         */
        const val ACTIVITY_REQUEST_CODE_KML_IMPORT = 242
        const val MAIN_ACTIVITY = "MainActivity"
    }

    /**
     * Tabs of the settings drawer. Fly, control and general are added in that order in
     * initDrawerContentMenu, so the control tab is index 1. The debug and paddle-check tabs are
     * appended at runtime, and tabNames must grow in step so each index keeps its label.
     */
    private lateinit var fragments: ArrayList<Fragment>//fragments集合
    /**
     * Reset to 0 only after a tap has passed the unlock threshold in openDebugParamHideModule, and
     * not after a successful unlock.
     */
    private var mLaunchIconClickCount = 0//点击启动项目wifiIcon 开启隐藏fragment
    private var altPopupWindow: AltPopupWindow? = null//飞行高度popup
    private lateinit var controllerFragment: ControlSetupFragment
    private lateinit var generalSetupFragment: GeneralSetupFragment
    private var mapView: MapView? = null//高德地图
    private var debugDroneParameterFragment: DebugDroneParameterFragment? = null//调试fragment
    /**
     * Previous drone position used to add up flightDistance in updateGlobalPositionRelatedUi. Null
     * means the next sample starts a new sum. It is cleared whenever a heartbeat reports the drone
     * is not flying.
     */
    private var lastPosition: Map2D? = null//记录上次飞机位置
    private var flyPointInfoPopup: TaskPopupWindow? = null//显示公里标识覆盖物的Popup
    private var mWarnMessageListPopup: PopupWindow? = null//警告信息列表
    private var wayPointInfoAdapter: WayPointInfoAdapter? = null//显示航点列表数据
    /**
     * The waypoint selected on the map, set by updateWayPointCoord and cleared by
     * closeDrawMissionView. While it is null, panel edits only change the AppConfig drawing
     * defaults. Otherwise each edit is also written into it and pushed to MapController.
     */
    private var missionWayPoint: MissionWayPoint? = null   //打开时显示的航点实体类
    private var missionFileListAdapter: MissionFileListAdapter? = null
    private var mFileListDialog: AlertDialog? = null
    /**
     * Set true on the first onResume. showRemindMsgPopup keeps messages but shows no popup until
     * then.
     */
    private var isCreate: Boolean = false//判断是否初始化地图
    /**
     * Kept in step by the drawer listener. While true, remind popups and the air-speed dialog stay
     * hidden.
     */
    private var isDrawerOpen: Boolean = false//地图，仪表，控制界面是否显示
    private var mMagCalPopup: PopupWindow? = null//磁罗盘Popup
    private var mMapTypePopup: PopupWindow? = null//地图类型Popup
    private var flyModePopup: PopupWindow? = null
    private var mGpsDetailPopup: PopupWindow? = null
    /**
     * Last popup opened by the task detail or fly-mode actions. It is dismissed before another of
     * them opens.
     */
    private var mCurrentPopupWindow: PopupWindow? = null
    private var mRemindMsgPopup: PopupWindow? = null
    private var tvLevelDivisor: TextView? = null
    private var tvLockType: TextView? = null
    private var tvSatelliteCount: TextView? = null
    private var tvVerticalDivisor: TextView? = null
    private var mSystemMessageAdapter: SystemMessageAdapter? = null
    private var mAutoFlyViewHolder: AutoFlyViewHolder? = null
    private var mBreakpointFlyImpl: BreakpointFlyImpl? = null
    private var mMissionTaskImpl: MissionTaskImpl? = null
    private var mDroneType: DroneType? = null
    /**
     * Summed distance flown in the current flight, in the units of
     * MapController.calculateLineDistance. It is reset to 0 when a heartbeat says the drone is not
     * flying.
     */
    private var flightDistance: Float = 0f
    /**
     * Time of the last back press. onKeyDown exits when the next press comes within 2000 ms of it.
     */
    private var startExitTime: Long = 0
    //蓝牙相关
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothPopupWindow: BluetoothListPopupWindow? = null
    private var mBtBroadcastReceiver: BtBroadcastReceiver? = null
    private var mConnectThread: BluetoothConnectThread? = null
    private var mConnectedThread: BluetoothConnectedManager? = null
    private var mCurrentBluetoothDevice: BluetoothDevice? = null
    /**
     * True from a successful Bluetooth connect until clearConnectedThread. It decides whether
     * tapping ll_connect offers to disconnect or starts a scan.
     */
    private var isBluetoothConnected: Boolean = false
    /**
     * Tracks discovery between the started and finished broadcasts in BtBroadcastReceiver.
     */
    private var isBluetoothSearching: Boolean = false
    //图传相关
    private var mFPVVideoClient: FPVVideoClient? = null
    private var mUSBMonitor: USBMonitor? = null
    private var mUsbDevice: UsbDevice? = null
    private var mUsbSerialConnection: UsbSerialConnection? = null
    private var mUsbSerialControl: UsbSerialControl? = null
    private var mSerialPortConnection: SerialPortConnection? = null
    private var mSerialPortControl: SerialPortControl? = null
    /**
     * Set by the first video data on either transport and cleared in disconnected(). The video
     * menu and the photo button do nothing while it is false.
     */
    private var isVideoConnected: Boolean = false
    /**
     * True while the video fills the screen (switchToVideoUI) and false after switchToMapUI. While
     * true, showRemindMsgPopup only stores messages, and controlSlideMenu leaves the map-type
     * popup open.
     */
    private var isVideoFront: Boolean = false
    //定位相关
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    //预设高度，默认20，单位m
    private var takeOffAltitude by MmcPreference("com.jalrivio.pro.config.take_off_altitude", 20)
    //预设最大高度，单位m
    private var flyMaxAltitude by MmcPreference("com.jalrivio.pro.config.max_fly_altitude", 500)

    private var mCalcErrorDialog: AlertDialog? = null//磁校准失败
    private var isTakeOffTest: Boolean = false//一键起飞是否需要自检
    private var isPowerTips: Boolean = false//电池电压playTips判断
    private var mPaddleCheckFragment: PaddleCheckBaseFragment? = null   //摇杆检测界面
    //fly参数相关
    private var flySpeed by MmcPreference("com.jalrivio.pro.config.fly_speed", 20)
    private var flyAltitude by MmcPreference("com.jalrivio.pro.config.fly_altitude", 20)
    private var flyFollowMode by MmcPreference("com.jalrivio.pro.config.fly_follow_mode", 1)
    private var landPointAutoAddMode by MmcPreference("com.jalrivio.pro.config.land_auto_add", 0)
    private var previewPictureSaveMode by MmcPreference("com.jalrivio.pro.config.preview_picture_save", 0)
    private var mPlayVoice by MmcPreference("com.jalrivio.pro.config.play_voice", 0)
    private var pushStreamMode by MmcPreference("com.jalrivio.pro.config.push_stream_mode", AppConfig.PUSH_STREAM_MODE)
    private var versionUpgrade by MmcPreference("com.jalrivio.pro.config.remind_version_upgrades", AppConfig.VERSION_UPGRADE)
    private var reportData by MmcPreference("com.jalrivio.pro.config.report", 0)
    private var rcControlMode by MmcPreference("com.jalrivio.pro.config.control_mode", -1)
    //地图模式
    private var mapType by MmcPreference("com.jalrivio.pro.config.map.type", 0)
    //飞控设备类型
    private var deviceType by MmcPreference("com.jalrivio.pro.config.map.device_type", 0)
    /**
     * Speed used only to decide whether updateTotalFlyDistance shows a planned time. It is updated
     * from the speed seek bar and the speed text field, and a value of 0 or less shows "0 s".
     */
    private var mFlySpeed = 10//初始速度，默认10
    /**
     * True until switchWindowSize first runs. That first call records fl_video's size in
     * windowSize and clears this flag, so later swaps reuse the recorded size.
     */
    private var isFistInit = true//是否初始化过地图


    /**
     * Created on first use, which is when the drawer closes and the soft keyboard is hidden.
     */
    private val imm by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    //蓝牙串口服务UUID
    private val GENERAL_BLUETOOTH_UUID = "00001101-0000-1000-8000-00805F9B34FB"

    /**
     * Main-looper handler passed to the video surface's resetView and setVideoSize, which are
     * called from FPVVideoClient callbacks.
     */
    private val mainHanlder = Handler(Looper.getMainLooper())

    /**
     * Built once on the first out-of-range air speed and shown again later instead of being
     * rebuilt.
     */
    private var mAirSpeedNoCalRemindDialog: MaterialDialog? = null//空速管传感器失效弹窗
    /**
     * Both sound descriptors come from the assets of whatever mDrone.mWeakReference holds. They
     * stay null when either is empty, and SoundPool.load then gets null.
     */
    private var mTakePhotoShutterFd: AssetFileDescriptor? = null//拍照快门声AssetFileDescriptor
    private var mRecordVideoFd: AssetFileDescriptor? = null//开始录像AssetFileDescriptor
    private var mSoundPool: SoundPool? = null//声音播放池
    var mAmap: AMap? = null//高德地图
    private var takeOffCheckDialog: MaterialDialog? = null//起飞前提醒dialog
    /**
     * Ticks once per second for the take-off check countdown. takeOffCheckDialogTotalTime counts
     * down from 10 and is put back to 10 whenever the dialog closes.
     */
    private var takeOffCheckDialogDisposable: Disposable? = null
    private var takeOffCheckDialogTotalTime: Int = 10
    /**
     * Cleared after the first parameter load completes, so the take-off check dialog appears once
     * per activity instance.
     */
    private var isFirstConnectDrone = true

    private var mMainPresenter: MainContact.Presenter? = null//主界面接口
    var mapController: MapController? = null//地图处理相关

    /**
     * The order matters. Preferences must reach AppConfig before initView and initVideo read
     * AppConfig.deviceType and the fly defaults. initView creates mapView, which MapController
     * takes, so the controller is built afterwards. initView also creates the drawer fragments
     * that the presenter timer later uses.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        App.instance.addActivity(this@MainActivity)
        initCacheDir()
        initSharePreference()
        initView()
        initPresenter()
        initVideo()
        initMapLocation()
        mapController = MapController(mapView, this)
        mapController?.onMapCreate(savedInstanceState)
        //播放提示音
        initRemindVoicePlayer()
    }

    /**
     * Requests high-accuracy fixes every 2000 ms. Results arrive in onLocationChanged, and
     * onDestroy stops the client.
     */
    private fun initMapLocation() {
        //初始化定位
        mlocationClient = AMapLocationClient(this)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位回调监听
        mlocationClient?.setLocationListener(this)
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        mLocationOption?.interval = 2000

        //给定位客户端对象设置定位参数
        mlocationClient?.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient?.startLocation()
    }

    /**
     * Only a non-null result with errorCode 0 moves the phone's marker on the map. Errors are
     * logged, and a null result is ignored.
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                val locationType = amapLocation.locationType
                val latitude = amapLocation.latitude
                val longitude = amapLocation.longitude
                val accuracy = amapLocation.accuracy
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(amapLocation.time)
                // Map2D takes longitude first and latitude second, which is the same order
                // completeDrawArea uses.
                mapController?.updateMyLocation(Map2D(longitude, latitude))
                LogUtil.d(
                    TAG,
                    "locationType: $locationType, latitude: $latitude, longitude: $longitude, accuracy: $accuracy, time: $time"
                )
            } else {
                Log.e(
                    "AmapError",
                    "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo
                )
            }
        }
    }

    /**
     * 初始化视频
     */
    private fun initVideo() {
        // Sets up the GL surface first, because every later video callback draws into it.
        // AppConfig.deviceType 0 selects USB serial video; any other value selects the serial
        // port.
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).init()

        if (AppConfig.deviceType == 0) {
            initUsb()
            LogUtil.d(TAG, "初始化H10视频相关")
        } else {
            initH12()
            LogUtil.d(TAG, "初始化H12视频相关")
        }

    }

    /**
     * Opens /dev/ttyHS0 at 4000000 baud with flags 8 shl 10 (8192). The delegate is set before
     * opening so connect and received reach this activity. An open failure is only logged, and
     * SerialPortControl is still built on the connection.
     */
    private fun initH12() {
        mSerialPortConnection = SerialPortConnection.newBuilder("/dev/ttyHS0", 4000000)
            .flags(8 shl 10)
            .build()

        mSerialPortConnection?.setDelegate(this)

        mFPVVideoClient = FPVVideoClient()

        mFPVVideoClient?.setDelegate(this)

        try {
            mSerialPortConnection?.openConnection()
        } catch (e: Exception) {
            e.printStackTrace()
            SysLogUtil.getInstance().wLog(TAG, "ttyHS0视频串口打开失败.")
        }

        mSerialPortControl = SerialPortControl(mSerialPortConnection)

    }


    /**
     * Marks video as live and hides the no-video hint on the UI thread. It then hands
     * FPVVideoClient the buffer starting at offset 4 together with paySize. A null buffer only
     * updates the flags.
     */
    override fun onH264Received(bytes: ByteArray?, paySize: Int) {
        isVideoConnected = true
        runOnUiThread {
            if (findViewById<TextView>(R.id.tv_no_video_hint).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_no_video_hint).visibility = View.GONE
            }
        }

        if (bytes != null) {
            mFPVVideoClient?.received(bytes, 4, paySize)
            LogUtil.d(TAG, "解码视频数据...")
        }
    }


    /**
     * Decoded frames from FPVVideoClient go straight to the GL surface. resetView and setVideoSize
     * below also pass mainHanlder so the surface can post its view changes.
     */
    override fun renderI420(frame: ByteArray?, width: Int, height: Int) {
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).renderI420(frame, width, height)
    }

    override fun resetView() {
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).resetView(mainHanlder)
    }

    override fun setVideoSize(picWidth: Int, picHeight: Int) {
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).setVideoSize(picWidth, picHeight, mainHanlder)
    }


    /**
     * Builds the USB video stack: connection, decoder client, control channel, and a USBMonitor
     * limited by R.xml.device_filter. register() starts the attach and connect callbacks. An
     * exception is only printed and can leave some fields set and others null.
     */
    private fun initUsb() {
        try {
            mUsbSerialConnection = UsbSerialConnection(this)
            mUsbSerialConnection?.setDelegate(this)
            mFPVVideoClient = FPVVideoClient()
            mFPVVideoClient?.setDelegate(this)
            mUsbSerialControl = UsbSerialControl(mUsbSerialConnection)
            mUSBMonitor = USBMonitor(this, this)
            val deviceFilters = DeviceFilter.getDeviceFilters(this, R.xml.device_filter)
            mUSBMonitor!!.setDeviceFilter(deviceFilters)
            mUSBMonitor!!.register()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ignored when this device is already open, or when any device is held in mUsbDevice. A null
     * device asks for permission only when the monitor lists exactly one device. The connection
     * itself is opened in onConnect.
     */
    override fun onAttach(device: UsbDevice?) {
        LogUtil.d(TAG, "onAttach...1")

        if (deviceHasConnected(device) || mUsbDevice != null) {
            LogUtil.d(TAG, "onAttach..return..1")
            return
        }

        runOnUiThread {
            try {
                if (device == null) {
                    val devList = mUSBMonitor!!.deviceList
                    if (devList.size == 1) {
                        mUSBMonitor!!.requestPermission(devList[0])
                    }
                } else {
                    mUSBMonitor!!.requestPermission(device)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Non-video devices are ignored. If the detached device is not the one in use, the whole USB
     * stack is torn down on the UI thread and rebuilt with a fresh monitor. If it is the one in
     * use, disconnected() closes the video.
     */
    override fun onDettach(device: UsbDevice?) {
        LogUtil.d(TAG, "USB设备拔出...1")
        if (!BusinessUtils.deviceIsUartVideoDevice(device)) {
            LogUtil.d(TAG, "USB设备拔出...2")
            return
        }
        if (!deviceHasConnected(device)) {
            LogUtil.d(TAG, "USB设备拔出...3")
            runOnUiThread {
                    mFPVVideoClient?.setDelegate(null)
                    mFPVVideoClient = null
                    mUsbSerialConnection?.setDelegate(null)
                    mUsbSerialConnection = null
                    mUsbSerialControl = null
                    mUSBMonitor?.unregister()
                    mUSBMonitor?.destroy()
                    mUSBMonitor = null
                    initUsb()
            }
            return
        }
        disconnected()
    }

    /**
     * Accepts only a video device that is not already open. Inside the lock, mUsbDevice is set
     * only after openConnection succeeds, so a failed open leaves no device held and a later
     * attach can try again.
     */
    override fun onConnect(
        device: UsbDevice?,
        ctrlBlock: USBMonitor.UsbControlBlock?,
        createNew: Boolean
    ) {
        LogUtil.d(TAG, "开始连接...")
        if (!BusinessUtils.deviceIsUartVideoDevice(device)) {
            LogUtil.d(TAG, "连接失败...1")
            return
        }

        if (deviceHasConnected(device!!)) {
            LogUtil.d(TAG, "连接失败...2")
            return
        }

        synchronized(this) {
            if (BusinessUtils.deviceIsUartVideoDevice(device)) {
                try {
                    mUsbSerialConnection!!.openConnection(device)
                    mUsbDevice = device
                    mFPVVideoClient!!.startPlayback()
                    LogUtil.d(TAG, "开始渲染视频...")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Reacts only when the device being lost is the video device that is currently open.
     */
    override fun onDisconnect(device: UsbDevice?, ctrlBlock: USBMonitor.UsbControlBlock?) {
        if (!BusinessUtils.deviceIsUartVideoDevice(device)) return

        if (!deviceHasConnected(device)) return

        disconnected()

    }


    /**
     * Called when USB permission is refused. Video stays off until the next attach.
     */
    override fun onCancel() {
        LogUtil.d(TAG, "USB权限被限制， 不能播放视频.")
    }


    /**
     * Shared teardown for detach, disconnect, onStop and onDestroy. It closes whichever transport
     * exists, stops playback, forgets the USB device and shows the no-video hint. Any exception is
     * printed and swallowed.
     */
    private fun disconnected() {
        try {
            LogUtil.d(TAG, "断开连接...disconnected")
            mUsbSerialConnection?.closeConnection()
            mSerialPortConnection?.closeConnection()
            mFPVVideoClient?.stopPlayback()
            mUsbDevice = null
            isVideoConnected = false
            findViewById<TextView>(R.id.tv_no_video_hint).visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * True only for a non-null device equal to the one held in mUsbDevice. A null device, or no
     * device held, gives false.
     */
    private fun deviceHasConnected(usbDevice: UsbDevice?): Boolean {
        val isHas = usbDevice != null && usbDevice == mUsbDevice
        LogUtil.d(TAG, "isHas: $isHas")
        return isHas
    }

    /**
     * Serial-port connect callback. Playback starts as soon as /dev/ttyHS0 reports it is
     * connected.
     */
    override fun connect() {
        SysLogUtil.getInstance().wLog(TAG, "视频串口连接成功.")
        mFPVVideoClient?.startPlayback()
    }


    /**
     * Serial-port data path. Unlike onH264Received, the whole buffer is handed over with no
     * offset, using the size given. Each call is written to the system log.
     */
    override fun received(bts: ByteArray?, size: Int) {
        SysLogUtil.getInstance().wLog(TAG, "收到视频数据, size: $size")
        isVideoConnected = true
        runOnUiThread {
            if (findViewById<TextView>(R.id.tv_no_video_hint).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_no_video_hint).visibility = View.GONE
            }
        }
        if (bts != null) {
            mFPVVideoClient?.received(bts, size)
        }

    }

    /**
     * 初始化蓝牙相关
     */
    private fun initBluetooth() {
        // The receiver is registered before checking for an adapter. Without an adapter a toast is
        // shown and nothing else happens. A disabled adapter triggers the system enable request,
        // whose result arrives as request 243.
        initBtBroadcast()
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            ToastUtils.showShortToast(this, getString(R.string.bluetooth_no_support_hint))
            return
        }

        if (mBluetoothAdapter != null && !mBluetoothAdapter!!.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, 243)
        }
    }

    /**
     * Listens for discovery start, discovery finish, found devices and adapter on/off changes. All
     * of them are handled by BtBroadcastReceiver.
     */
    private fun initBtBroadcast() {
        mBtBroadcastReceiver = BtBroadcastReceiver()
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBtBroadcastReceiver, intentFilter)
    }


    /**
     * A pool of up to 5 streams on the music stream. The two descriptors are opened here, but the
     * sounds are loaded each time holderRecordVideo or holderTakePhoto runs.
     */
    private fun initRemindVoicePlayer() {
        mSoundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        mTakePhotoShutterFd = mDrone?.mWeakReference?.get()?.assets?.openFd("shutter.wav")
        mRecordVideoFd = mDrone?.mWeakReference?.get()?.assets?.openFd("record.wav")
    }


    /**
     * 创建日志文件目录
     */
    private fun initCacheDir() {

        // All app folders are created on every start, and mkdirs also creates missing parents.
        val cacheDirs = arrayOf(
            AppConfig.FC_LOG_CACHE,
            AppConfig.SYS_LOG_CACHE,
            AppConfig.MAP_CACHE,
            AppConfig.MISSION_CACHE,
            AppConfig.KML_CACHE,
            AppConfig.JSON_CACHE,
            AppConfig.MISSION_PARAM_CACHE,
            AppConfig.IMAGE_CACHE,
            AppConfig.CRASH_CACHE,
            AppConfig.DIR_PATH_SHELL
        )

        for (str in cacheDirs) {
            val file = File(str)
            if (!file.exists()) {
                file.mkdirs()
            }
        }

        // The log file is named logcat_ followed by the eight-digit yyyyMMdd day stamp, so one
        // file per day.
        val logFileName =
            AppConfig.DIR_PATH_SHELL + "logcat_" + SimpleDateFormat("yyyyMMdd").format(
                System.currentTimeMillis()
            ) + ".txt"

        val logShellFile = File(logFileName)

        val shellFile = File(AppConfig.DIR_PATH_SHELL)

        // If today's file does not exist yet, every plain file in the shell folder is deleted
        // first. That removes earlier days' logcat files, so at most the current day's file is
        // kept.
        if (!logShellFile.exists()) {
            if (shellFile.listFiles() != null && shellFile.listFiles()!!.isNotEmpty()) {
                shellFile.listFiles()?.let {
                    for (file in it) {
                        if (file.isFile) {
                            file.delete()
                        }
                    }
                }
            }
        }

        // The return value is ignored, so a failed dump goes unnoticed. The system log thread is
        // started afterwards only if it is not already running.
        this.catchLogcatLogWithShell(logFileName)

        if (!SysLogUtil.getInstance().isAlive) {
            SysLogUtil.getInstance().start()
        }

    }

    /**
     * 通过 shell 将 logcat 日志导出到指定文件
     */
    private fun catchLogcatLogWithShell(crashLogCatPath: String?): Boolean {
        // A null or empty path returns false without running anything. Otherwise "logcat -d -v
        // time -f path" dumps the current log buffer with timestamps to the file and exits. True
        // means the shell reported exit code 0.
        if (TextUtils.isEmpty(crashLogCatPath)) {
            return false
        }
        val commandList = ArrayList<String>()
        commandList.add("logcat -d -v time -f $crashLogCatPath")
        val result = ShellUtils.execCommand(commandList, false)
        return result.result == 0
    }



    /**
     * The back key is always consumed here. A press more than 2000 ms after the previous one shows
     * a toast and records the time. A press within 2000 ms ends the process. For example, presses
     * 1500 ms apart exit; presses 2500 ms apart show the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - startExitTime) > 2000) {
                Toast.makeText(this, resources?.getString(R.string.click_again_exit_app), Toast.LENGTH_SHORT).show()
                startExitTime = System.currentTimeMillis()
            } else {
                System.exit(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化共享参数
     */
    private fun initSharePreference() {
        // Copies every stored preference into AppConfig, where the rest of the app reads them.
        // This must run before initView and initVideo, which branch on AppConfig.deviceType.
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
        AppConfig.deviceType = deviceType

        // getExternalFilesDir returns null when external storage is unavailable. Pictures then go
        // to AppConfig.IMAGE_CACHE.
        val path = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        if (path != null) {
            AppConfig.CACHE_DIR_PICTURE = path.toString()
        } else {
            AppConfig.CACHE_DIR_PICTURE = AppConfig.IMAGE_CACHE
        }
    }

    /**
     * Keeps the screen on while visible and sets MainPresenter.isOnResume. isCreate turns true
     * here, which lets remind popups show.
     */
    override fun onResume() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MainPresenter.isOnResume = true
        super.onResume()
        isCreate = true
        LogUtil.d(MAIN_ACTIVITY, "onResume")
        mapController?.onMapResume()
    }

    /**
     * Lets the screen sleep again and marks the presenter as not resumed.
     */
    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        MainPresenter.isOnResume = false
        mapController?.onMapPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Forwards the start event to the map.
     */
    override fun onStart() {
        super.onStart()
        mapController?.onMapStart()
    }

    /**
     * Closes video and destroys the USB monitor. Only initUsb creates a monitor, and it runs from
     * initVideo in onCreate and from onDettach, not from onStart.
     */
    override fun onStop() {
        super.onStop()

        LogUtil.d(MAIN_ACTIVITY, "onStop...1")
        disconnected()
        mUSBMonitor?.unregister()
        mUSBMonitor?.destroy()
        mUSBMonitor = null


        LogUtil.d(MAIN_ACTIVITY, "onStop...2")

        mapController?.onMapStop()
        mRemindMsgPopup?.dismiss()
        mRemindMsgPopup = null
    }

    /**
     * Releases the presenter and the map first. It then closes Bluetooth, which sleeps 20 ms on
     * this thread, followed by video, USB and the system log writer.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMainPresenter?.release()
        mapController?.onMapDestroy()
        // Location started in onCreate stops here and lets go of this activity.
        mlocationClient?.onDestroy()
        clearConnectedThread()
        disconnected()
        mUSBMonitor?.unregister()
        mUSBMonitor?.destroy()
        mUSBMonitor = null
        SysLogUtil.getInstance().release()

        LogUtil.d(MAIN_ACTIVITY, "onDestroy...")
    }

    /**
     * Requests 241 (multi-file editor) and 242 (KML editor) return a "points" list and a "mode".
     * resultCode is not checked for them: a missing Intent or an empty list simply returns.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        when (requestCode) {
            //扫描区域
            241, 242 -> {
                // The extra is cast to ArrayList<MissionWayPoint>; any other non-null type throws
                // ClassCastException here.
                val points = data?.getSerializableExtra("points")
                val missionWayPoints = points as ArrayList<MissionWayPoint>?
                val mode = data?.getIntExtra("mode", 0)
                if ((missionWayPoints == null) || (missionWayPoints.size <= 0)) {
                    return
                }

                // The points are copied into a LinkedList so a start point can be put at the front
                // with addFirst.
                val missionWayLinkedList = LinkedList<MissionWayPoint>()
                for (wayPoint in missionWayPoints) {
                    missionWayLinkedList.add(wayPoint)
                }

                LogUtil.d(MAIN_ACTIVITY, missionWayLinkedList.toString())

                // 航点设置
                val missionWayPoint = MissionWayPoint()
                // This start point takes the current drawing defaults for altitude, speed and
                // delay.
                missionWayPoint.altitude = AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE
                missionWayPoint.speed = AppConfig.DRAW_WAY_POINT_FLY_SPEED
                missionWayPoint.delay = AppConfig.DRAW_WAY_POINT_FLY_DELAY
                // The start point sits on the drone's recorded home position, which is null if no
                // home has been received.
                missionWayPoint.map2D = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition
                // Type 208 is the same value completeDrawArea gives the first point of a drawn
                // survey.
                missionWayPoint.wayPointType = 208
                // Only non-survey results get the home point prepended. For example, 3 returned
                // points with mode 0 draw 4 waypoints, while mode 1 draws the 3 as they are.
                if (mode != 1) {
                    missionWayLinkedList.addFirst(missionWayPoint)
                }

                // mode 1 switches the map to scan-point mode before drawing. Every other mode,
                // including a missing one, uses normal waypoint mode.
                mapController?.scanAreaMode(if (mode == 1) MissionWayPointMode.MODE_SCAN_POINT
                else MissionWayPointMode.MODE_WAY_POINT)
                mapController?.addWayPointListOnMap(missionWayLinkedList)
                // A survey comes back with its settings, from which the survey panel redraws its
                // lines, waypoints and summary.
                val param = data?.getSerializableExtra(MultipleFileEditActivity.KEY_PARAM) as ScanAreaParam?
                if (mode == 1 && param != null) {
                    // Only a survey result with settings attached replaces the fl_scan_area panel.
                    replaceFragment(R.id.fl_scan_area, CustomScanAreaFragment.getInstance(param))
                }
            }


            // The Bluetooth enable request only reports a refusal. On success the user taps
            // ll_connect again to scan.
            243->{
                if (resultCode != Activity.RESULT_OK) {
                    ToastUtils.showShortToast(this, getString(R.string.bluetooth_enable_hint))
                }
            }
        }
    }

    /**
     * ll_connect is clickable only for deviceType 0, where the flight link uses Bluetooth.
     * initDrawerContentMenu runs before initMapView, and the AutoFlyViewHolder view is inserted at
     * index 0, below fl_bottom_msg's other children.
     */
    private fun initView() {
        iv_battery.setImageResource(R.drawable.battery_0)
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
            fl_bottom_msg.addView(mAutoFlyViewHolder!!.mView, 0)
        }
    }

    /**
     * Everything here runs one second after onCreate; until then mMainPresenter is null and every
     * call on it does nothing. The drawer fragments get the drone first, then the helpers and the
     * presenter are built and started. The transport is chosen last: Bluetooth for deviceType 0,
     * otherwise the presenter's flight-controller serial port.
     */
    private fun initPresenter() {
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .compose(RxJavaTransformer.applySchedulers())
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {

                        try {
                            generalSetupFragment?.setDrone(mDrone)
                            controllerFragment?.setDrone(mDrone)
                            flySetupFragment?.setDrone(mDrone)
                            mDroneType = DroneType(this@MainActivity,mDrone)
                            mBreakpointFlyImpl = BreakpointFlyImpl(this@MainActivity, mDrone)
                            mMainPresenter = MainPresenter(this@MainActivity, mDrone)
                            mMainPresenter?.start()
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

    /**
     * Both touch listeners are attached directly to the title bar and the drawer container.
     */
    private fun initViewTouch() {
        fl_title.setOnTouchListener(TitleTouchListener)
        ll_drawer.setOnTouchListener(DrawerTouchListener)
    }

    /**
     * Assigned in initDrawerContentMenu. openDebugParamHideModule and addPaddleCheckFragment2Tab
     * call notifyDataSetChanged on it after appending tabs.
     */
    private lateinit var drawerContentAdapter: DrawerContentAdapter

    /**
     * Shows or hides the title, bottom bar, main content, dashboard and map together.
     */
    private fun controlOtherUiShowStatus(show: Boolean) {
        fl_title.visibility = if (show) View.VISIBLE else View.GONE
        fl_bottom_msg.visibility = if (show) View.VISIBLE else View.GONE
        rl_main_content.visibility = if (show) View.VISIBLE else View.GONE
        fl_dashboard.visibility = if (show) View.VISIBLE else View.GONE
        fl_map.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Fills the panel from the AppConfig defaults, then sends the three seek bars to
     * onProgressChanged and the five text fields to onEditorAction. The multiplicity checkbox has
     * its own listener, so it never reaches this activity's onCheckedChanged.
     */
    private fun initDrawWayPointView() {
        // Consume touches on the waypoint panel so they don't reach the views below it
        findViewById<FrameLayout>(R.id.fl_draw_waypoint).setOnTouchListener(DrawWayPointTouchListener)
        updatePopupUiValue()
        iv_close.setOnClickListener(this)
        ll_close.setOnClickListener(this)
        tv_setup_land.setOnClickListener(this)
        tv_modify_latlong.setOnClickListener(this)
        iv_kml_import.setOnClickListener(this)
        tv_delete_fly_point.setOnClickListener(this)
        ll_hide.setOnClickListener(this)
        seekbar_altitude.setOnSeekBarChangeListener(this)
        seekbar_delay.setOnSeekBarChangeListener(this)
        seekbar_speed.setOnSeekBarChangeListener(this)
        ed_speed.setOnEditorActionListener(this)
        ed_altitude.setOnEditorActionListener(this)
        ed_delay.setOnEditorActionListener(this)
        ed_yaw.setOnEditorActionListener(this)
        ed_pitch.setOnEditorActionListener(this)
        cb_multiplicity_point.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                mapController?.setMultiplicityWayPointMode(isChecked)
            }
        })
        updateDelViewState()
    }

    /**
     * The delete button starts disabled and marked selected. It is enabled only when
     * MapController's listener holds a selected marker, and the elvis return leaves it disabled
     * when there is none.
     */
    private fun updateDelViewState() {
        tv_delete_fly_point?.isSelected = true
        tv_delete_fly_point?.isEnabled = false
        mapController?.mapListener?.mCurrentSelectMarker ?: return
        tv_delete_fly_point.isSelected = false
        tv_delete_fly_point?.isEnabled = true
    }

    /**
     * Resets the panel to the flight defaults. Speed and altitude drawing defaults are set to
     * FLY_SPEED and FLY_ALTITUDE, and the altitude bar's maximum becomes MAX_FLY_ALTITUDE. The
     * delay default is not reset; its text just mirrors seek_delay's current position, or "0"
     * without the bar.
     */
    private fun updatePopupUiValue() {
        AppConfig.DRAW_WAY_POINT_FLY_SPEED = AppConfig.FLY_SPEED
        seekbar_speed?.progress = AppConfig.FLY_SPEED
        ed_speed?.setText("${AppConfig.FLY_SPEED}")
        ed_speed?.setValue(20, 0)

        AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE = AppConfig.FLY_ALTITUDE
        seekbar_altitude?.max = AppConfig.MAX_FLY_ALTITUDE
        seekbar_altitude?.progress = AppConfig.FLY_ALTITUDE
        tv_altitude?.text = "${AppConfig.MAX_FLY_ALTITUDE} m"
        ed_altitude?.setText("${AppConfig.FLY_ALTITUDE}")
        ed_altitude?.setValue(AppConfig.MAX_FLY_ALTITUDE, 0)
        ed_delay?.setValue(60, 0)
        ed_delay?.setText(if (seekbar_delay != null) "${seekbar_delay.progress}" else "0")
    }

    /**
     * The map view is created in code and added to fl_map. mAmap keeps its AMap for other code to
     * use.
     */
    private fun initMapView() {
        mapView = MapView(this)
        fl_map.addView(mapView)
        mAmap = mapView!!.map
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops the drawer from being swiped open, so it opens only through
     * controlSlideMenu.
     */
    private fun initDrawerContentMenu() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {}

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // On close, the fragments' popups are hidden and the keyboard is dismissed two ways.
            // Immersive full-screen flags are then reapplied, because the drawer's text fields can
            // bring the system bars back.
            override fun onDrawerClosed(drawerView: View) {
                flySetupFragment?.hidePopupWindow()
                controllerFragment?.hideRcCustom1ChannelPopup()
                isDrawerOpen = false

                val editText = this@MainActivity.currentFocus
                editText?.let {
                    val windowToken = editText.windowToken
                    windowToken?.let {
                        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                }
                KeyboardUtils.hideSoftInput(this@MainActivity)
                this@MainActivity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
            }

            override fun onDrawerOpened(drawerView: View) {
                isDrawerOpen = true
            }
        })

        // The selected tab index is stored in AppConfig.FRAGMENT_INDEX. The general tab gets the
        // current drone again, and the control tab reads the RC control mode only on its first
        // visit.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                AppConfig.FRAGMENT_INDEX = position

                flySetupFragment?.hidePopupWindow()

                if (fragments?.get(position) is GeneralSetupFragment) {
                    generalSetupFragment?.setDrone(mDrone)
                }

                if (fragments?.get(position) is ControlSetupFragment) {
                    val isFirstReadControlMode = controllerFragment?.isFirstReadControlMode ?: null
                    if (isFirstReadControlMode!!) {
                        controllerFragment?.getCurrentRcControlMode()
                        controllerFragment?.isFirstReadControlMode = false
                    }
                }
            }
        })
        // The order of the adds fixes the tab indexes: 0 fly, 1 control, 2 general.
        // updateVfrHudRelatedUi opens index 1.
        fragments = ArrayList()
        // Tab labels come from R.array.tab_names in the same order as fragments. Tabs added later
        // append their own names.
        tabNames = resources?.getStringArray(R.array.tab_names)!!.toMutableList()

        flySetupFragment = FlySetupFragment.INSTANCE()
        fragments.add(flySetupFragment)

        controllerFragment = ControlSetupFragment.INSTANCE()
        fragments.add(controllerFragment)

        generalSetupFragment = GeneralSetupFragment.INSTANCE()
        fragments.add(generalSetupFragment)

        drawerContentAdapter = DrawerContentAdapter(supportFragmentManager, fragments, tabNames)
        // A limit of 3 keeps all three base tabs built, so their setDrone and update calls always
        // reach live views.
        viewpager.offscreenPageLimit = 3
        viewpager.adapter = drawerContentAdapter
        tb_layout.setupWithViewPager(viewpager)
    }

    /**
     * Handles the waypoint photo checkbox and the auto-exposure switch. Exposure commands go to
     * both controls with -1 and the on/off flag; only the transport in use has a non-null control.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.cb_take_photo -> {
                takePhotoMission(isChecked)
            }
            R.id.cb_auto_exposure_time -> {
                if (isChecked) {
                    mUsbSerialControl?.setExposureTime(-1, true)
                    mSerialPortControl?.setExposureTime(-1, true)
                    LogUtil.d("MainActivity", "\u8bbe\u7f6e\u81ea\u52a8\u66dd\u5149...")
                } else {
                    mUsbSerialControl?.setExposureTime(-1, false)
                    mSerialPortControl?.setExposureTime(-1, false)
                    LogUtil.d("MainActivity", "\u53d6\u6d88\u81ea\u52a8\u66dd\u5149...")
                }
            }
        }
    }

    /**
     * The radio buttons map to resolutions as follows: rb_smooth sends 320x240, rb_sd 1280x720 at
     * 1500k, and rb_hd 640x480. Each is sent to both the USB and the serial control, and the
     * unused one is null.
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
        // Turns the photo label blue when on and white when off, then stores the choice as the
        // drawing default. If a waypoint is selected, it also gets the flag and is pushed to
        // MapController.
        tv_take_photo_tag.setTextColor(if (isChecked) ContextCompat.getColor(this, R.color.blue) else ContextCompat
                .getColor(this, R.color.white))
        AppConfig.DRAW_WAY_TAKE_PHOTO = isChecked
        missionWayPoint?.apply {
            this.isTakePhoto = isChecked
            mapController?.setupSelectedWayPointParam(this)
        }
    }

    /**
     * Central click dispatcher for the screen's buttons and the fly-mode popup items. Unknown ids
     * fall through with no action.
     */
    override fun onClick(v: View?) {
        when (v?.id){
            R.id.iv_location -> location()
            R.id.iv_point_info -> showMissionTaskDetail()
            R.id.iv_setup, R.id.ll_setup -> controlSlideMenu()
            R.id.iv_take_off -> takeOff()
            R.id.tv_mode -> showFlyMode()
            R.id.iv_go_home -> switchFlyMode2GoHome()
            R.id.iv_satellite, R.id.tv_gps_count1, R.id.tv_divisor -> showGpsDetailPopup()
            R.id.iv_msg_remind -> showLogRemindDetail()
            R.id.ll_hide -> controlDrawMissionView()
            R.id.iv_draw_fly_point -> showDrawFlyPointView()
            R.id.iv_close, R.id.ll_close -> closeDrawMissionView()
            R.id.tv_delete_fly_point -> deleteMissionPoint()
            R.id.btn_fly_params -> reloadFlyParams()
            // Passes the current waypoint index. The add-marker path in setModifyLatLong ignores
            // it.
            R.id.tv_modify_latlong -> setModifyLatLong(index)
            R.id.iv_next -> mapController?.nextWayPoint(index)
            R.id.iv_pre -> mapController?.preWayPoint(index)
            R.id.tv_setup_land -> setLandMission()
            // The video menu toggles only while video data is arriving.
            R.id.iv_video_menu -> {
                if (!isVideoConnected) return
                if (fl_video_param_menu.visibility == View.VISIBLE) fl_video_param_menu.visibility = View.GONE
                else {
                    fl_video_param_menu.visibility = View.VISIBLE
                }
            }
            R.id.iv_take_photo -> {
                if (!isVideoConnected) return
                // Photo names are heq_ followed by a yyyyMMddHHmmss timestamp, so two taps in the
                // same second write to the same file. The existing file is deleted first.
                val imageName = "heq_" + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ".jpg"
                LogUtil.d("MainActivity", "保存图片, imageName: $imageName")
                val imagePath = AppConfig.IMAGE_CACHE + imageName
                val file = File(imagePath)
                if (file.exists()) file.delete()
                val glHttpVideoSurface = fPVVideoView as GLHttpVideoSurface
                val bitmap = glHttpVideoSurface.bitmap
                // Observable.just evaluates saveScreenshotImage right away on this thread, before
                // the Observable is built. Only the toast showing the saved path goes through the
                // schedulers.
                Observable.just(saveScreenshotImage(imagePath, bitmap))
                        .compose(RxJavaTransformer.applySchedulers())
                        .subscribe { result ->
                            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
                        }
            }
            // While an altitude popup is showing, taps are ignored. Otherwise a new AltPopupWindow
            // is built and shown under tv_height.
            R.id.tv_height, R.id.tv_height_positions -> {
                //高度调节
                if (altPopupWindow != null && altPopupWindow!!.isShowing) {
                    return
                } else {
                    altPopupWindow = AltPopupWindow(this, mDrone)
                    altPopupWindow?.apply {
                        showAsDropDown(tv_height, -50, -260)
                    }
                }
            }
            R.id.fl_video, R.id.fPVVideoView, R.id.tv_no_video_hint -> switchToVideoUI()
            R.id.iv_kml_import -> mMainPresenter?.kmlImport()
            R.id.iv_map_change -> switchMapType()
            R.id.iv_map_eraser -> mapController?.clearFlyTrackLine()
            R.id.iv_launch -> openDebugParamHideModule()
            R.id.iv_draw_area -> showDrawScanArea()
            // The fly-mode popup items carry their mode value in the view tag, which
            // switchAppointMode reads.
            R.id.tv_unknow,R.id.tv_pause,R.id.tv_guide,R.id.tv_landing,R.id.tv_go_back,
            R.id.tv_fly_line,R.id.tv_gps,R.id.tv_set_height,R.id.tv_hover -> switchAppointMode(v)
            // Steps in order. When connected, a confirm dialog offers to disconnect. When the list
            // popup is open, it is refilled. When the adapter is off, enabling is requested.
            // Otherwise any running scan is stopped, a new one started, and the popup shown only
            // if discovery began. With no adapter nothing happens.
            R.id.ll_connect -> {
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

                // Hands the already-collected devices to the open popup instead of starting a new
                // scan.
                if (mBluetoothPopupWindow != null && mBluetoothPopupWindow!!.isShowing) {
                    mBluetoothPopupWindow?.setBluetoothDevices(mBluetoothDevices)
                    return
                }

                if (mBluetoothAdapter != null && !mBluetoothAdapter!!.isEnabled) {
                    val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(enableIntent, 243)
                    return
                }
                if (mBluetoothAdapter != null && mBluetoothAdapter!!.isDiscovering) {
                    mBluetoothAdapter?.cancelDiscovery()
                }
                // startDiscovery returns false when discovery cannot start, and then no popup
                // appears.
                val startDiscoverySuccess = mBluetoothAdapter != null && mBluetoothAdapter!!.startDiscovery()
                if (startDiscoverySuccess) {
                    showBluetoothPopupWindow()
                }
            }
            R.id.iv_close_video_param -> fl_video_param_menu.visibility = View.GONE
            R.id.tv_frequency2 -> {
                if (!isVideoConnected) return
            }

            // A tap on the close icon or its row hides the power tip.
            R.id.power_tips_close, R.id.ll_power_tips_close -> power_tips.visibility = View.GONE
        }

    }

    /**
     *  显示地图切换图层列表
     */
    private fun showMapTypePopup() {
        // The popup is built once and cached. Later calls only show it again, and a call while it
        // is showing does nothing.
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
            // Picking an entry applies that map type and closes the popup.
            rgMapType.setOnCheckedChangeListener(MapTypePopupCheckedListener(this, this@MainActivity))
        }
        mMapTypePopup?.apply {
            showAsDropDown(iv_map_change, 0, 2)
        }
    }

    /**
     * On the ground, take-off needs a recorded home position and AppConfig.isLocationHome() to be
     * true; otherwise a toast is shown. In the air, the same button asks to land at home.
     */
    private fun takeOff() {
        if (!mDrone.mDroneState.isFlying) {
            // The safe calls can give null, which counts as no home position.
            val homePosition = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition
            // No HOME_POSITION recorded yet.
            if (homePosition == null || !AppConfig.isLocationHome()) {
                ToastUtils.showShortToast(this, resources.getString(R.string.home_location_fail))
                return
            }
            // On confirm, TakeOffCallback hands the click to TakeOffDialogCallback, but only while
            // the activity has a drone.
            MaterialDialog.Builder(this)
                .content(getString(R.string.a_key_take_off_hint))
                .positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(TakeOffCallback(this)).show()
        } else {
            MaterialDialog.Builder(this)
                .content(getString(R.string.a_key_lan_hint))
                .positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // The home position goes through MapUtils.gcj2WGSExactly. The first and
                        // second results are then scaled by 1E7 for create_land; for example
                        // 30.1234567 becomes 301234567.0. The current GPS altitude is sent
                        // alongside, and mDrone.sysid fills both id arguments.
                        val ds = MapUtils.gcj2WGSExactly(
                            mDrone.mDroneSensorParameter.droneGpsSensorParameter.homePosition.latitude,
                            mDrone.mDroneSensorParameter.droneGpsSensorParameter.homePosition.longitude
                        )
                        val d = ds[0] * 1E7
                        val d1 = ds[1] * 1E7
                        val altitude = mDrone.mDroneSensorParameter.droneGpsSensorParameter.altitude
                        val drone = mDrone
                        if (drone != null) {
                            drone.sendData(
                                MAVLinkMessageCreater.create_land(
                                    mDrone?.sysid!!,
                                    mDrone?.sysid!!,
                                    d,
                                    d1,
                                    altitude
                                )
                            )
                        }
                    }
                }).show()
        }
    }

    /**
     * Writes the frame as JPEG at quality 90 and returns the path for the toast. I/O exceptions
     * are not caught here and reach the click handler. The folder is the IMAGE_CACHE created in
     * initCacheDir.
     */
    private fun saveScreenshotImage(imageFilePath: String, bitmap: Bitmap): String {
        val stream = FileOutputStream(imageFilePath)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        stream.flush()
        stream.close()
        return imageFilePath
    }

    /**
     * Built once and then reshown. The first time it is sized to half the screen height and half
     * the width plus 100 px; for example, 1920x1080 gives 1060x540.
     */
    private fun showBluetoothPopupWindow() {
        if (mBluetoothPopupWindow != null) {
            mBluetoothPopupWindow?.showAtLocation(findViewById<LinearLayout>(R.id.ll_connect), 1, 0, -42)
            return
        }
        val window = BluetoothListPopupWindow(this)
        window.height = resources.displayMetrics.heightPixels / 2
        window.width = resources.displayMetrics.widthPixels / 2 + 100
        mBluetoothPopupWindow = window
        // Picking a device closes the list and remembers the device. It then connects using the
        // serial-port UUID in GENERAL_BLUETOOTH_UUID.
        mBluetoothPopupWindow?.setOnBluetoothItemClickListener(object : BluetoothListAdapter.OnItemClickListener {
            override fun onItemClick(bluetoothDevice: BluetoothDevice) {
                ToastUtils.showShortToast(this@MainActivity, bluetoothDevice.name.toString())
                mBluetoothPopupWindow?.dismiss()
                mCurrentBluetoothDevice = bluetoothDevice
                startConnectDevice(mCurrentBluetoothDevice, GENERAL_BLUETOOTH_UUID)
            }
        })
        // Refresh empties the shown list and restarts discovery. BtBroadcastReceiver refills the
        // list as devices are found.
        mBluetoothPopupWindow?.setOnRefreshListener(object : BluetoothListPopupWindow.OnRefreshListener {
            override fun onRefreshBluetoothList() {
                mBluetoothDevices.clear()
                mBluetoothPopupWindow?.setBluetoothDevices(mBluetoothDevices)
                if (mBluetoothAdapter != null && mBluetoothAdapter!!.isDiscovering) {
                    mBluetoothAdapter?.cancelDiscovery()
                }
                mBluetoothAdapter?.startDiscovery()
            }
        })
        mBluetoothPopupWindow?.setBluetoothDevices(mBluetoothDevices)
        mBluetoothPopupWindow?.showAtLocation(findViewById<LinearLayout>(R.id.ll_connect), 1, 0, -42)
    }

    /**
     * Needs both a device and an adapter; each missing one is logged and the method returns. Every
     * call creates and starts a new BluetoothConnectThread with its own listener.
     */
    fun startConnectDevice(bluetoothDevice: BluetoothDevice?, uuid: String) {
        if (bluetoothDevice == null) {
            Log.e("MainActivity", "startConnectDevice-->bluetoothDevice == null")
            return
        }
        if (mBluetoothAdapter == null) {
            Log.e("MainActivity", "startConnectDevice-->bluetooth3Adapter == null")
            return
        }
        mConnectThread = BluetoothConnectThread(mBluetoothAdapter!!, bluetoothDevice, uuid)
        mConnectThread?.setOnBluetoothConnectListener(object : BluetoothConnectThread.OnBluetoothConnectListener {
            override fun onStartConn() {
                Log.d(
                    "MainActivity",
                    "startConnectDevice-->\u5f00\u59cb\u8fde\u63a5..." + bluetoothDevice.name + "-->"
                            + bluetoothDevice.address
                )
            }

            // On success the flag is set and BluetoothConnectedManager takes over the socket with
            // the current drone.
            override fun onConnSuccess(bluetoothSocket: BluetoothSocket?) {
                Log.w("MainActivity", "startConnectDevice-->\u8fde\u63a5\u6210\u529f")
                isBluetoothConnected = true
                mConnectedThread = BluetoothConnectedManager(bluetoothSocket, mDrone)
                mConnectedThread?.start()
            }

            // A failed connect runs the same teardown as a user disconnect.
            override fun onConnFailure(errorMsg: String) {
                LogUtil.e("MainActivity", "startConnectDevice-->$errorMsg")
                clearConnectedThread()
            }
        })
        mConnectThread?.start()
    }

    /**
     * Called from the disconnect dialog, a failed connect, Bluetooth switching off and onDestroy.
     * The flag is cleared first. terminalClose is given the connect thread, and after a 20 ms
     * pause on the caller's thread the manager is cancelled. Both fields keep their objects
     * afterwards.
     */
    fun clearConnectedThread() {
        LogUtil.d("MainActivity", "clearConnectedThread-->\u5373\u5c06\u65ad\u5f00")
        isBluetoothConnected = false
        mConnectedThread?.terminalClose(mConnectThread)
        // Blocks the calling thread, which is the UI thread for dialog, receiver and onDestroy
        // callers.
        Thread.sleep(20L)
        mConnectedThread?.cancel()
        LogUtil.w("MainActivity", "clearConnectedThread-->\u6210\u529f\u65ad\u5f00\u8fde\u63a5")
    }

    /**
     * Offered only when CURRENT_HEARTBEAT_STATUS is 4, the same check used by go-home, fly-mode
     * and mode switching. Confirming asks the drone's parameter holder to refresh.
     */
    private fun reloadFlyParams() {
        val mDroneHeartbeat = mDrone.mDroneHeartbeat
        if (mDroneHeartbeat != null && mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS == 4) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.remind))
            builder.setMessage(resources.getString(R.string.reload_fly_params))
            builder.setPositiveButton(resources.getString(R.string.confirm), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    mDrone?.mDroneFlyParameter?.refreshParameters()
                    Log.d("MainActivity", "\u91cd\u65b0\u52a0\u8f7d\u98de\u884c\u53c2\u6570")
                }
            })
            builder.setNegativeButton(resources.getString(R.string.cancel), ReloadFlyParamsDismissListener)
            builder.show()
        }
    }

    /**
     * Shows the current zoom in the message. Confirming moves the map to the home position, and
     * the dialog cannot be cancelled with back or an outside tap.
     */
    private fun showMapZoomIsSmallRemind() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.remind))
        builder.setMessage("${resources.getString(R.string.map_zoom_small)}(${mapController?.getCurrentZoom()})")
        builder.setPositiveButton(resources.getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                updateDroneHomeRelatedUi(mDrone)
            }
        })
        builder.setNegativeButton(resources?.getString(R.string.ignore), MapZoomSmallRemindDismissListener)
        val dialog = builder.create()
        dialog.setCancelable(false)
        // Keep the dialog unfocusable while showing so it takes over the activity's system UI visibility
        dialog.window!!.setFlags(8, 8)
        dialog.show()
        // The activity's system UI flags are copied onto the dialog while it is still unfocusable,
        // so the system bars stay hidden. The next line makes the dialog focusable again.
        dialog.window!!.decorView.systemUiVisibility = window.decorView.systemUiVisibility
        dialog.window!!.clearFlags(8)
    }

    /**
     * Returns mDrone as it is. The helpers below use it and the field interchangeably.
     */
    @JvmName("getMDroneCompat") private fun getMDrone() = mDrone

    /**
     * With a selected waypoint, the dialog edits its coordinates; on confirm it fills the panel
     * fields and moves the marker at pointIndex. Without one, the dialog asks for new coordinates
     * and adds a marker there. Either way the soft keyboard is toggled afterwards.
     */
    private fun setModifyLatLong(pointIndex: Int) {
        if (missionWayPoint != null && missionWayPoint!!.isSelect) {
            CustomDialog(this, missionWayPoint!!,
                    object : CustomDialog.OnCloseListener {
                                override fun onClick(dialog: Dialog, point: MissionWayPoint?, confirm: Boolean) {
                                    if (confirm) {
                                        dialog.dismiss()
                                        findViewById<EditText>(R.id.tv_latitude).setText(point?.map2D?.latitude.toString())
                                        findViewById<EditText>(R.id.tv_longitude).setText(point?.map2D?.longitude.toString())
                                        if (mapController != null) {
                                            mapController?.updateMarkerWayPoint(pointIndex, point!!)
                                        }
                                    } else {
                                        dialog.dismiss()
                                    }
                                    KeyboardktUtils.toggleSoftInput(findViewById<DrawerLayout>(R.id.drawer_layout))
                                }
                            },
                    getString(R.string.title_modify_latlng)).show()
        } else {
            // Add mode. A new marker is created at the entered latitude and longitude.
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

    /**
     * Removes the selected waypoint, refreshes the list and recomputes the delete button, which
     * turns off once nothing is selected.
     */
    private fun deleteMissionPoint() {
        if (mapController != null) {
            mapController?.removeWayPoint()
        }
        wayPointInfoAdapter?.notifyDataSetChanged()
        updateDelViewState()
    }

    /**
     * Called by MissionTaskImpl through deleteTaskListener and by the danger dialog. It removes
     * the whole task and resets the summary fields to their empty texts. Open popups are closed.
     */
    override fun deleteMissionTask() {
        if (mapController != null) {
            mapController?.removeWayPointTask()
        }
        wayPointInfoAdapter?.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_fly_way_total_length)?.text = "0 m"
        findViewById<TextView>(R.id.tv_plan_fly_time)?.text = "0 s"
        findViewById<EditText>(R.id.tv_latitude)?.setText("0.00")
        findViewById<EditText>(R.id.tv_longitude)?.setText("0.00")
        findViewById<TextView>(R.id.tv_current_way_point)?.text = "--"
        mRemindMsgPopup?.dismiss()
        mCurrentPopupWindow?.dismiss()
        updateDelViewState()
    }

    /**
     * Closes the panel. When FLY_LAND_POINT_AUTO is 1, it first marks a landing point by passing
     * the current waypoint count to setLandWayPoint. Then the selection is dropped, index becomes
     * -1 and all waypoints are redrawn with refreshAllWayPoint(true).
     */
    private fun closeDrawMissionView() {
        hideDrawWayPointView()
        if (AppConfig.FLY_LAND_POINT_AUTO == 1) {
            if (mapController != null && mapController?.getWayPointList() != null) {
                val allWayPointIndex = mapController?.getWayPointList()!!.size
                mapController?.setLandWayPoint(allWayPointIndex)
            }
        }
        missionWayPoint = null
        index = -1
        if (mapController != null) {
            mapController!!.refreshAllWayPoint(true)
        }
    }

    /**
     * Toggles the panel's right column. The switch icon rotates to 0° when the column hides and to
     * 180° when it shows.
     */
    private fun controlDrawMissionView() {
        val rightContentView = findViewById<LinearLayout>(R.id.ll_right_content_view)
        if (rightContentView != null && rightContentView.visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.ll_right_content_view)?.visibility = View.GONE
            rotateIvSwitchAngle(0f)
        } else {
            showLlRightContentView()
        }
    }

    /**
     * Closes the other panels and popups before opening the warning list, so they do not overlap.
     */
    private fun showLogRemindDetail() {
        hideDrawWayPointView()
        flyPointInfoPopup?.dismiss()
        mMapTypePopup?.dismiss()
        flyModePopup?.dismiss()
        mGpsDetailPopup?.dismiss()
        showWarnMessageListPopup()
    }

    /**
     * Go-home needs heartbeat status 4. Otherwise a type 16 remind, drawn in red, reports the
     * failure.
     */
    private fun switchFlyMode2GoHome() {
        val drone = getMDrone()
        val droneHeartbeat = drone?.mDroneHeartbeat
        if (droneHeartbeat != null && droneHeartbeat.CURRENT_HEARTBEAT_STATUS == 4) {
            showGoHomeDialog()
        } else {
            showRemindMsgPopup(16, resources.getString(R.string.operation_failure))
        }
    }

    /**
     * The mode value is the tag set in showFlyModePopup and is sent only while heartbeat status is
     * 4. The popup closes whether or not the switch was sent.
     */
    private fun switchAppointMode(v: View) {
        val drone = getMDrone()
        val droneHeartbeat = drone?.mDroneHeartbeat
        if (drone == null || droneHeartbeat == null || droneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
            showRemindMsgPopup(16, resources.getString(R.string.setup_fly_mode_error))
        } else {
            // Every item wired in showFlyModePopup has an Int tag; a view without one would throw
            // here.
            val modeValue = v.tag as Int
            LogUtil.d("MainActivity", "modeValue:$modeValue")
            mMainPresenter?.setUpDroneFlyMode(modeValue)
        }
        flyModePopup?.dismiss()
    }

    /**
     * Closes the panel and the task and warning popups before showing the map-type list.
     */
    private fun switchMapType() {
        hideDrawWayPointView()
        flyPointInfoPopup?.dismiss()
        mWarnMessageListPopup?.dismiss()
        showMapTypePopup()
    }

    private fun showMissionTaskDetail() {
        // Closes whichever popup was last shown, so only one panel is open at a time. This comes
        // before initMissionTask, because closing the task panel clears mMissionTaskImpl.
        mCurrentPopupWindow?.dismiss()
        closeDrawMissionView()
        hideDrawWayPointView()
        showFlyPointInfoPopup(initMissionTask(mapController?.getWayPointList()))
    }

    /**
     * The self-test dialog cannot be closed by tapping outside it.
     */
    private fun showTakeOffTest(drone: Drone) {
        val takeOffDetectionDialog = TakeOffDetectionDialog(this, drone)
        takeOffDetectionDialog.setCanceledOnTouchOutside(false)
        takeOffDetectionDialog.show()
    }

    /**
     * Falls back to waypoint mode when there is no controller or map listener. Otherwise it
     * returns the listener's isScanAreaMode value, which holds a MissionWayPointMode.
     */
    private fun getMissionWayPointMode(): MissionWayPointMode {
        var missionWayPointMode = MissionWayPointMode.MODE_WAY_POINT
        if (mapController != null && mapController?.mapListener != null) {
            missionWayPointMode = mapController?.mapListener?.isScanAreaMode!!
        }
        return missionWayPointMode
    }

    /**
     * Returns a copy of the given list for the popup to show; null gives an empty list. A new
     * MissionTaskImpl is built each time and wired to this activity and the presenter.
     */
    private fun initMissionTask(list: LinkedList<MissionWayPoint>?): LinkedList<MissionWayPoint> {
        val uploadMissionWayPoints = LinkedList<MissionWayPoint>()
        if (list != null) {
            uploadMissionWayPoints.addAll(list)
        }
        val missionWayPointMode = getMissionWayPointMode()
        mMissionTaskImpl = MissionTaskImpl(this, getMDrone())
        mMissionTaskImpl?.deleteTaskListener = this
        mMissionTaskImpl?.presenter = mMainPresenter
        mMissionTaskImpl?.missionMode = missionWayPointMode
        // In survey mode, the area settings and save list are attached only once the helper's
        // drawState is 0. In waypoint mode, the controller's own list is attached, not the copy.
        // Any other mode attaches nothing.
        when (missionWayPointMode) {
            MissionWayPointMode.MODE_SCAN_POINT -> {
                val mapScanAreaHelper = getMapScanAreaHelper()
                // Draw state 0: the scan area has been fully drawn
                if (mapScanAreaHelper != null && mapScanAreaHelper.drawState == 0) {
                    mMissionTaskImpl?.param = mapScanAreaHelper.scanAreaParam
                    mMissionTaskImpl?.saveMissionList = mapScanAreaHelper.getSaveMissionWayPoint()
                }
            }
            MissionWayPointMode.MODE_WAY_POINT -> if (mMissionTaskImpl != null) {
                mMissionTaskImpl?.saveMissionList = mapController?.getWayPointList()
            }
            else -> {
            }
        }
        return uploadMissionWayPoints
    }

    /**
     * Works only once the pull-down arrow is visible, which updateConnectedRelatedUi turns on. It
     * then needs heartbeat status 4, or a blue remind says the function is unavailable.
     */
    private fun showFlyMode() {
        val pullDownView = findViewById<ImageView>(R.id.iv_pull_down)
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

    /**
     * A drone position equal to AMapImpl.defaultMap2D, with no home location, counts as no fix and
     * only shows a toast. Otherwise the map centres on the drone with its yaw, passing -1 as the
     * last argument.
     */
    private fun location() {
        if (getMDrone() != null) {
            val position = getMDrone()?.mDroneSensorParameter?.droneGpsSensorParameter?.dronePosition
            if (position!!.latitude == AMapImpl.defaultMap2D?.latitude && position.longitude == AMapImpl.defaultMap2D?.longitude && !AppConfig.isLocationHome()) {
                ToastUtils.showShortToast(this, resources.getString(R.string.drone_location_fail))
                return
            }
            if (mapController != null) {
                val droneYaw = getMDrone()?.mDroneSensorParameter?.yaw
                mapController!!.updateDronePosition(position, droneYaw!!, true, -1)
            }
        }
    }

    /**
     * A non-cancellable confirm dialog. Confirming uploads every waypoint through the presenter,
     * and cancel closes it.
     */
    private fun getMissionLimitRemind(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.remind))
        builder.setMessage(msg)
        builder.setPositiveButton(resources.getString(R.string.confirm)) { _, _ ->
            val allWayPoint = mapController?.getWayPointList()
            if (allWayPoint != null) {
                mMainPresenter?.uploadWayPoint(allWayPoint)
            }
        }
        builder.setNegativeButton(resources?.getString(R.string.cancel)) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        dialog.window.decorView.systemUiVisibility = window.decorView.systemUiVisibility
        dialog.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Labels for the drawer tabs. They are kept index-aligned with fragments, and both lists are
     * appended together.
     */
    private lateinit var tabNames: MutableList<String>

    /**
     * Hides the radar panel when isHide is true and shows it otherwise.
     */
    private fun controlRadarModule(isHide: Boolean){
        val radarLayout = findViewById<RelativeLayout>(R.id.rl_radar_info) as RelativeLayout
        radarLayout.visibility = if (isHide) View.GONE else View.VISIBLE
    }

    /**
     * Opens a fresh waypoint panel. The land button appears only when automatic landing is off
     * (FLY_LAND_POINT_AUTO 0). Map taps then add normal waypoints, and existing points are redrawn
     * with refreshAllWayPoint(false).
     */
    private fun showDrawFlyPointView() {
        mRemindMsgPopup?.dismiss()
        updatePopupUiValue()
        findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_setup_land).visibility =
            if (AppConfig.FLY_LAND_POINT_AUTO == 0) View.VISIBLE else View.GONE
        mapController?.mapOnClickEnabled(true)
        mapController?.scanAreaMode(MissionWayPointMode.MODE_WAY_POINT)
        mapController?.refreshAllWayPoint(false)
    }

    // More than five taps on the launch icon unlock the hidden debug parameter tab
    private fun openDebugParamHideModule() {
        // The pre-increment makes the sixth tap the first to act; taps one to five only count.
        // After a successful unlock the count stays at 6, so the next tap hits the already-open
        // branch and resets it.
        if (++mLaunchIconClickCount > 5) {
            if (debugDroneParameterFragment == null) {
                // The debug tab can be added only while paramStatus is 0; a disconnect sets it to
                // -1. The tab's presenter works on the drone's parameter queue.
                if (mDrone?.mDroneFlyParameter?.paramStatus == 0) {
                    ToastUtils.showLongToast(this, resources.getString(R.string.open_debug_param_mode))
                    debugDroneParameterFragment = DebugDroneParameterFragment.INSTANCE()
                    debugDroneParameterFragment?.setDrone(mDrone)
                    debugDroneParameterFragment?.let { fragment ->
                        val array = mDrone?.mDroneFlyParameter?.mParametersQueue
                        fragment.setPresent(DebugParameterPresenter(array, this, fragment))
                        // The fragment and its label are appended together so tab indexes stay
                        // aligned, and then the adapter is refreshed.
                        fragments.add(fragment)
                        tabNames.add(resources.getString(R.string.setup_param))
                        drawerContentAdapter.notifyDataSetChanged()
                    }
                    return
                }
                ToastUtils.showLongToast(this, resources.getString(R.string.open_debug_param_mode_failure))
            } else {
                ToastUtils.showLongToast(this, resources.getString(R.string.already_debug_param_mode))
            }
            // Reached after a refused unlock or when the tab already exists. The next unlock
            // attempt again needs more than five taps.
            mLaunchIconClickCount = 0
        }
    }

    /**
     * Needs a selected waypoint with a position. setLandWayPoint returning 1 shows success and -1
     * failure; any other result shows nothing.
     */
    private fun setLandMission() {
        if (missionWayPoint?.map2D != null) {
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

    /**
     * Closes the panel and popups, then makes the video fill the screen and shrinks the map to the
     * small window. The bring-to-front order (video, map, main content) leaves the small map above
     * the video, with the controls on top.
     */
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
        // switchWindowSize gives its first argument the small window and its second the full
        // screen, so here fl_map becomes the small one.
        switchWindowSize(mapFragment, videoFragment)
        findViewById<FrameLayout>(R.id.fl_video).bringToFront()
        findViewById<FrameLayout>(R.id.fl_map).bringToFront()
        findViewById<RelativeLayout>(R.id.rl_main_content).bringToFront()
        isVideoFront = true
        mapController?.videoOnFront(true)
        mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.let {
            // The drone marker is redrawn with 1 as the last argument, while location() passes -1
            // and position updates pass 0.
            mapController?.updateDronePosition(it.dronePosition, mDrone?.mDroneSensorParameter?.yaw!!, true, 1)
        }
        findViewById<RelativeLayout>(R.id.video_settings_menu).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.drone_settings_menu).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_mount_type_container).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_right_menu).visibility = View.GONE
    }

    /**
     * Reverse of switchToVideoUI, triggered by a map tap through onMapClick. Video shrinks to the
     * small window and the map fills the screen. The waypoint panel is brought to the front last
     * so it stays above the map.
     */
    private fun switchToMapUI() {
        val map_fragment = findViewById<FrameLayout>(R.id.fl_video)
        val video_fragment = findViewById<FrameLayout>(R.id.fl_map)
        switchWindowSize(map_fragment, video_fragment)
        val fl_map = findViewById<FrameLayout>(R.id.fl_map)
        fl_map.bringToFront()
        val video_fy = findViewById<FrameLayout>(R.id.fl_video)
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

    /**
     * The index argument is not used. Choosing delete removes the whole task, not just one leg.
     */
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

    /**
     * Reports a passed route safety check as a blue remind.
     */
    override fun flyWaySafety() {
        var str = resources.getString(R.string.mission_safety_check_by)
        showRemindMsgPopup(17, str)
    }

    /**
     * A non-cancellable dialog. Confirming sends the same mode value that the tv_go_back item
     * carries in the fly-mode popup.
     */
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
        mAlertDialog.setCancelable(false)
        // Show the dialog unfocusable and copy the activity's system UI flags onto it
        mAlertDialog.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mAlertDialog.show()
        val uiOptions = window.decorView.systemUiVisibility
        mAlertDialog.window.decorView.systemUiVisibility = uiOptions
        // Make the dialog focusable again
        mAlertDialog.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * fromUser is ignored, so setting progress in code also lands here. updateWayPointCoord and
     * the clamp in onEditorAction rely on this to write values into missionWayPoint and AppConfig.
     * After any bar, including the video ones, a selected waypoint is pushed to MapController.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.seekbar_altitude -> {
                findViewById<NumberEditText>(R.id.ed_altitude).setText("$progress")
                AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE = progress
                missionWayPoint?.altitude = progress
            }
            R.id.seekbar_speed -> {
                findViewById<NumberEditText>(R.id.ed_speed).setText("$progress")
                mFlySpeed = progress
                // Speed feeds only the shown planned time. The last distance and time are passed
                // through again whenever a route length is known.
                if (mFlyTotalDistance > 0) {
                    updateTotalFlyDistance(mFlyTotalDistance, mTime)
                }
                AppConfig.DRAW_WAY_POINT_FLY_SPEED = progress
                missionWayPoint?.speed = progress
            }
            R.id.seekbar_delay -> {
                findViewById<NumberEditText>(R.id.ed_delay).setText("$progress")
                AppConfig.DRAW_WAY_POINT_FLY_DELAY = progress
                missionWayPoint?.delay = progress
            }
            // The four picture bars always send brightness, contrast, tonal and saturation
            // together. The bar that moved uses its new value and the others their current
            // positions, sent to both controls; only the one in use is non-null.
            R.id.sb_brightness -> {
                mUsbSerialControl?.setCSC(progress,
                    findViewById<SeekBar>(R.id.sb_contrast).progress,
                    findViewById<SeekBar>(R.id.sb_tonal).progress,
                    findViewById<SeekBar>(R.id.sb_saturation).progress)
                mSerialPortControl?.setCSC(progress,
                    findViewById<SeekBar>(R.id.sb_contrast).progress,
                    findViewById<SeekBar>(R.id.sb_tonal).progress,
                    findViewById<SeekBar>(R.id.sb_saturation).progress)
                LogUtil.d("MainActivity", "设置 亮度..." + progress)
            }
            R.id.sb_contrast -> {
                mUsbSerialControl?.setCSC(findViewById<SeekBar>(R.id.sb_brightness).progress,
                    progress,
                    findViewById<SeekBar>(R.id.sb_tonal).progress,
                    findViewById<SeekBar>(R.id.sb_saturation).progress)
                mSerialPortControl?.setCSC(findViewById<SeekBar>(R.id.sb_brightness).progress,
                    progress,
                    findViewById<SeekBar>(R.id.sb_tonal).progress,
                    findViewById<SeekBar>(R.id.sb_saturation).progress)
                LogUtil.d("MainActivity", "设置 对比度..." + progress)
            }
            R.id.sb_saturation -> {
                mUsbSerialControl?.setCSC(findViewById<SeekBar>(R.id.sb_brightness).progress,
                    findViewById<SeekBar>(R.id.sb_contrast).progress,
                    findViewById<SeekBar>(R.id.sb_tonal).progress,
                    progress)
                mSerialPortControl?.setCSC(findViewById<SeekBar>(R.id.sb_brightness).progress,
                    findViewById<SeekBar>(R.id.sb_contrast).progress,
                    findViewById<SeekBar>(R.id.sb_tonal).progress,
                    progress)
                LogUtil.d("MainActivity", "设置 饱和度..." + progress)
            }
            R.id.sb_tonal -> {
                mUsbSerialControl?.setCSC(findViewById<SeekBar>(R.id.sb_brightness).progress,
                    findViewById<SeekBar>(R.id.sb_contrast).progress,
                    progress,
                    findViewById<SeekBar>(R.id.sb_saturation).progress)
                mSerialPortControl?.setCSC(findViewById<SeekBar>(R.id.sb_brightness).progress,
                    findViewById<SeekBar>(R.id.sb_contrast).progress,
                    progress,
                    findViewById<SeekBar>(R.id.sb_saturation).progress)
                LogUtil.d("MainActivity", "设置 色调..." + progress)
            }
        }
        // Runs after every bar, video bars included, so a selected waypoint is pushed again even
        // when its own values did not change.
        missionWayPoint?.let {
            mapController?.setupSelectedWayPointParam(it)
        }
    }

    /**
     * Acts only while the waypoint panel is visible and the action is Done. Every path returns
     * false, so the editor's default Done handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // 如果视图不显示，那么他不会处理事件的
        if (findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility == View.GONE) {
            return false
        }
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false
        }
        KeyboardUtils.hideSoftInput(this)
        if (v is EditText) {
            v.setSelection(v.text.length)
        }
        val viewId = v?.id
        val text = v?.text.toString()
        if (TextUtils.isEmpty(text)) {
            return false
        }
        // Text that is not an integer, such as "12.5", leaves number at 0, because the parse error
        // is swallowed. Empty text returned false just above.
        var number = 0
        // The clamp lambda below sets the bar and returns false when the value is above the limit.
        // Setting the bar still reaches onProgressChanged. For example, altitude 600 with a 500
        // limit moves the bar to 500, toasts "(600)", and onProgressChanged stores 500 in the
        // waypoint.
        try {
            number = text.toInt()
        } catch (e: Exception) {
        }
        // Applies the value to the seek bar; above the limit it is clamped, a toast is shown and false is returned
        val result = { content: Int, limit: Int, seekBar: SeekBar ->
            val result = if (content > limit) {
                seekBar.progress = limit
                ToastUtils.showShortToast(this,
                    resources?.getString(R.string.fly_setup_out_range) + "($number)")
                false
            } else {
                seekBar.progress = content
                true
            }
            result
        }
        // Altitude, speed and delay are clamped to MAX_FLY_ALTITUDE, MAX_FLY_SPEED and
        // MAX_FLY_DELAY_TIME, and are only stored directly when within the limit. Yaw and pitch
        // have no bar and are stored as strings.
        when (viewId) {
            R.id.ed_altitude -> {
                val value =
                    result(number, AppConfig.MAX_FLY_ALTITUDE, findViewById<SeekBar>(R.id.seekbar_altitude))
                if (value) {
                    missionWayPoint?.altitude = number
                    AppConfig.DRAW_WAY_POINT_FLY_ALTITUDE = number
                }
            }
            R.id.ed_speed -> {
                val value =
                    result(number, AppConfig.MAX_FLY_SPEED, findViewById<SeekBar>(R.id.seekbar_speed))
                if (value) {
                    missionWayPoint?.speed = number
                    mFlySpeed = number
                    if (mFlyTotalDistance > 0) {
                        updateTotalFlyDistance(mFlyTotalDistance, mTime)
                    }
                    AppConfig.DRAW_WAY_POINT_FLY_SPEED = number
                }
            }
            R.id.ed_delay -> {
                val value =
                    result(number, AppConfig.MAX_FLY_DELAY_TIME, findViewById<SeekBar>(R.id.seekbar_delay))
                if (value) {
                    missionWayPoint?.delay = number
                    AppConfig.DRAW_WAY_POINT_FLY_DELAY = number
                }
            }
            R.id.ed_yaw -> {
                // Yaw must be 0 to 360 inclusive. Anything else shows an error and leaves the
                // stored yaw unchanged.
                if (number in 0..360) {
                    missionWayPoint?.yaw = "$number"
                    AppConfig.DRAW_WAY_POINT_YAW = "$number"
                } else {
                    ToastUtils.showShortToast(this, resources.getString(R.string.setup_error))
                    return false
                }
            }
            R.id.ed_pitch -> {
                // Pitch must be -90 to 20 inclusive; for example, -45 is stored as "-45" and 30 is
                // refused.
                if (number in -90..20) {
                    missionWayPoint?.pitch = "$number"
                    AppConfig.DRAW_WAY_POINT_PITCH = "$number"
                } else {
                    ToastUtils.showShortToast(this, resources.getString(R.string.setup_error))
                    return false
                }
            }
        }
        missionWayPoint?.let {
            mapController?.setupSelectedWayPointParam(it)
        }
        hideSystemStatusUi()
        // The selected waypoint was pushed to the map just above and the status bar hidden again
        // before returning.
        return false
    }

    /**
     * 这里主要是切换图标的旋转
     */
    private fun rotateIvSwitchAngle(angle: Float) {
        // Animates over 100 ms to an absolute angle, so repeated calls with the same angle do not
        // rotate further.
        if(findViewById<ImageView>(R.id.iv_switch) != null){
            val animator: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_switch), "rotation", angle)
            animator.duration = 100
            animator.start()
        }
    }

    /**
     * Only acts when the column is hidden, so an already-open column keeps its icon angle.
     */
    private fun showLlRightContentView() {
        if (findViewById<LinearLayout>(R.id.ll_right_content_view)?.visibility == View.GONE){
            findViewById<LinearLayout>(R.id.ll_right_content_view)?.visibility = View.VISIBLE
            rotateIvSwitchAngle(180f)
        }
    }

    // 窗口的大小,索引0代表宽,索引1表示高
    private var windowSize: IntArray = IntArray(2)
    // 提示框定时关闭
    private var mRemindPopupDispose: Disposable? = null
    // 提示框提示信息
    private var tvRemind: TextView? = null
    // 校准指南针提示
    private var mTvMagCalRemind: TextView? = null

    // 适配器显示数据
    private var warnMessages: ArrayList<DroneWarnText>? = null // 警告消息集合
    // 消息适配recycleVIew日志的View
    private var rvWarnMessages: RecyclerView? = null

    /**
     * 展示警告信息的集合
     */
    private fun showWarnMessageListPopup() {
        // 隐藏红点
        findViewById<ImageView>(R.id.iv_red_remind).visibility = View.GONE
        // 滚动到最后显示最新的警告信息
        warnMessages?.let { rvWarnMessages?.scrollToPosition(it.size.minus(1)) }
        // The list popup is built once. Later calls hand it the current messages and show it,
        // unless it is already showing.
        if (mWarnMessageListPopup != null) { // 缓存过日志popup
            if (!mWarnMessageListPopup!!.isShowing) {
                if (warnMessages != null) {
                    mSystemMessageAdapter?.setData(warnMessages!!)
                }
                mWarnMessageListPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -16, 12, Gravity.RIGHT)
            }
        } else {
            val messageListPopup = PopupWindow()
            // Sized to half the screen width minus 128 and half the height plus 16; for example,
            // 1920x1080 gives 832x556.
            messageListPopup.width = (resources.displayMetrics.widthPixels / 2) - 128
            messageListPopup.height = (resources.displayMetrics.heightPixels / 2) + 16
            messageListPopup.isOutsideTouchable = true
            val view = layoutInflater.inflate(R.layout.popup_remind_message_list, null, false)

            view.findViewById<ImageView>(R.id.iv_close_pop).setOnClickListener(WarnMessagePopupDismissListener(messageListPopup))
            // Clearing empties warnMessages in place and hides the red dot. The adapter is created
            // on that same list, so notifyDataSetChanged shows it empty.
            view.findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
                findViewById<ImageView>(R.id.iv_red_remind).visibility = View.GONE
                warnMessages?.clear()
                mSystemMessageAdapter?.notifyDataSetChanged()
            }

            messageListPopup.contentView = view
            rvWarnMessages = view.findViewById(R.id.rv_message)
            Log.d(TAG, warnMessages.toString())
            mSystemMessageAdapter = SystemMessageAdapter(warnMessages, this@MainActivity)
            rvWarnMessages?.layoutManager = LinearLayoutManager(this@MainActivity)
            rvWarnMessages?.run {
                adapter = mSystemMessageAdapter
            }
            // The popup is cached so later calls take the reuse branch above.
            mWarnMessageListPopup = messageListPopup
            mWarnMessageListPopup!!.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -16, 12, Gravity.RIGHT)
            warnMessages?.let { rvWarnMessages?.scrollToPosition(it.size.minus(1)) }
        }
    }

    /**
     * 切换video和map窗口
     */
    @SuppressLint("NewApi", "WrongViewCast")
    private fun switchWindowSize(videoFrameLayout: FrameLayout, mapFrameLayout: FrameLayout) {
        // The first swap records fl_video's current size. Every later swap gives the small window
        // that size, whichever frame it is.
        if (isFistInit) {
            windowSize[0] = findViewById<FrameLayout>(R.id.fl_video).width
            windowSize[1] = findViewById<FrameLayout>(R.id.fl_video).height
            isFistInit = false
        }
        LogUtil.d(TAG, "windowSize:[" + windowSize[0] + ", " + windowSize[1] + "]")
        // If the recorded size was 0, for example before layout, the small window falls back to
        // 360x240. It is anchored to the bottom with 4 px padding.
        var params = videoFrameLayout.layoutParams as FrameLayout.LayoutParams
        if (windowSize[0] > 0 && windowSize[1] > 0) {
            params.width = windowSize[0]
            params.height = windowSize[1]
        } else {
            params.width = 360
            params.height = 240
        }
        params.gravity = Gravity.BOTTOM
        videoFrameLayout.layoutParams = params
        videoFrameLayout.setPadding(4, 4, 4, 4)
        // 地图窗口铺满父布局
        params = mapFrameLayout.layoutParams as FrameLayout.LayoutParams
        // The other frame fills its parent with no margins or padding.
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        mapFrameLayout.layoutParams = params
        params.setMargins(0, 0, 0, 0)
        mapFrameLayout.setPadding(0, 0, 0, 0)
    }

    /**
     * 开启无人机各个状态相应的提示框
     */
    fun showRemindMsgPopup(type: Int, str: String) {
        // Every message is stored first, as text plus three spaces and the current time. It then
        // reaches the list popup even when nothing is shown now.
        if (warnMessages == null) {
            warnMessages = ArrayList()
        }
        // Type sets the colour through getRemindTextColor: 16 red, 17 blue, anything else white.
        val droneWarnText = DroneWarnText()
        droneWarnText.mWarnMessage = str + "   " + DateFormatUtil.getCurrentTimeofStr()
        droneWarnText.mWarnMessageType = type
        warnMessages?.add(droneWarnText)
        // Nothing is shown while the drawer is open, before the first onResume, while the waypoint
        // panel is visible or while video is in front. In the last three of these cases the red
        // dot is also left as it is.
        if (isDrawerOpen) {
            // 抽屉打开不显示提示框
            return
        } else if (isCreate) {
            // 航线面板打开或视频在前时不显示提示框
            if (findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility == View.VISIBLE || isVideoFront) {
                return
            }
            val ivRedRemind = findViewById<ImageView>(R.id.iv_red_remind)
            if (ivRedRemind.visibility == View.GONE) {
                ivRedRemind.visibility = View.VISIBLE
            }
            // 如果提示信息弹框正显示，则在这里更新数据
            if (mWarnMessageListPopup != null && mWarnMessageListPopup!!.isShowing) {
                if (warnMessages != null) {
                    mSystemMessageAdapter?.setData(warnMessages!!)
                }
                return
            }
            // Each new message restarts the 2-second timer, and the first tick disposes it and
            // hides the popup. For example, messages 1 s apart keep the popup up until 2 s after
            // the last one.
            mRemindPopupDispose?.dispose()
            // 2秒后关闭提示框
            mRemindPopupDispose = Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mRemindPopupDispose?.dispose()
                    mRemindMsgPopup?.dismiss()
                }
        } else {
            return
        }
        // The popup is built on first use. Later messages reuse it, changing its text and colour
        // and showing it again only when it is hidden.
        if (mRemindMsgPopup == null) {
            createRemindMsgPopup(str, type)
        } else {
            tvRemind?.text = str
            tvRemind?.setTextColor(ContextCompat.getColor(this@MainActivity, getRemindTextColor(type)))
            if (mRemindMsgPopup?.isShowing == false) {
                mRemindMsgPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 4, Gravity.RIGHT)
            }
        }
    }

    /**
     * 创建提示框
     */
    private fun createRemindMsgPopup(str: String, type: Int) {
        // The width is half the screen width minus 120, for example 840 px on a 1920 px wide
        // screen. The height wraps the text. Any exception is printed and the popup may stay null.
        try {
            val msgPopup = PopupWindow()
            val mPopupWindowHight = resources.displayMetrics.widthPixels / 2 - 120
            Log.d(
                    TAG,
                    "showDrawerFlyPointInfoPopupHeight="
                            + msgPopup.height
            )
            msgPopup.width = mPopupWindowHight
            msgPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val view = layoutInflater.inflate(R.layout.popup_remind, null, false)
            msgPopup.contentView = view
            tvRemind = msgPopup.contentView.findViewById(R.id.tv_remind)
            mRemindMsgPopup = msgPopup
            tvRemind?.setTextColor(ContextCompat.getColor(this@MainActivity, getRemindTextColor(type)))
            tvRemind?.text = str
            mRemindMsgPopup?.dismiss()
            mRemindMsgPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 4, Gravity.RIGHT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示校准指南针信息
     */
    private fun showMagCalRemindMsgPopup(str: String) {
        // The message is added only if warnMessages already exists; this method does not create
        // it.
        val droneWarnText = DroneWarnText()
        droneWarnText.mWarnMessage = str + "    " + DateFormatUtil.getCurrentTimeofStr()
        droneWarnText.mWarnMessageType = 17
        warnMessages?.add(droneWarnText)

        // The popup is built once. Later calls only change the text and show it again.
        if (mMagCalPopup != null) {
            mTvMagCalRemind?.text = str
            mMagCalPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 56, Gravity.RIGHT)
        } else {
            val msgPopup = PopupWindow()
            val mPopupWindowHight = resources.displayMetrics.widthPixels / 2 - 120
            Log.d(
                TAG,
                "showDrawerFlyPointInfoPopupHeight="
                    + msgPopup.height
            )
            msgPopup.width = mPopupWindowHight
            msgPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            val view = layoutInflater.inflate(R.layout.popup_mag_cal_remind, null, false)
            msgPopup.contentView = view
            mTvMagCalRemind = msgPopup.contentView.findViewById(R.id.tv_mag_cal_remind)
            mMagCalPopup = msgPopup
            mTvMagCalRemind?.text = str
            mMagCalPopup?.showAsDropDown(findViewById<LinearLayout>(R.id.ll_title), -32, 92, Gravity.RIGHT)
        }
    }

    /**
     * 航线详细
     *
     * @param uploadMissionWayPoints 航点列表
     */
    private fun showFlyPointInfoPopup(uploadMissionWayPoints: LinkedList<MissionWayPoint>) {
        // Built once. Its height fills the screen below the video, the title and 56 px; for
        // example, 1080 - (240 + 80 + 56) = 704.
        if (flyPointInfoPopup == null) {
            flyPointInfoPopup = TaskPopupWindow(this@MainActivity, getMDrone())

            flyPointInfoPopup!!.height =
                resources.displayMetrics.heightPixels -
                    (findViewById<FrameLayout>(R.id.fl_video).height + findViewById<FrameLayout>(R.id.fl_title).height + 56)
            // Closing the popup drops the task helper, so each opening needs a new one from
            // initMissionTask.
            flyPointInfoPopup!!.setOnDismissListener { mMissionTaskImpl = null }
        }
        // The listener is replaced on every show, so the popup always talks to the task helper
        // just built.
        flyPointInfoPopup!!.mMissionTaskListener = mMissionTaskImpl
        flyPointInfoPopup!!.setWayPoints(uploadMissionWayPoints)
        flyPointInfoPopup?.showAsDropDown(
            findViewById<FrameLayout>(R.id.fl_title),
            findViewById<FrameLayout>(R.id.fl_left_menu).width + 8,
            0
        )
        mCurrentPopupWindow = flyPointInfoPopup
    }

    /**
     * Shows the mode, form-mode and motor-state views that a disconnect hides, switches the title
     * icons to their connected images and lets the breakpoint helper offer to resume an
     * interrupted task.
     */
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

        mBreakpointFlyImpl?.showFlyTaskInterruptAlert()
    }

    /**
     * 飞行模式选择面板
     */
    private fun showFlyModePopup() {
        // Toggles the popup: shown it closes, hidden it opens under tv_mode. It is built only on
        // first use.
        hideDrawWayPointView()
        mCurrentPopupWindow?.dismiss()
        mCurrentPopupWindow = flyModePopup
        flyModePopup?.let{
            if(it.isShowing){
                it.dismiss()
            }else{
                flyModePopup?.showAsDropDown(findViewById<TextView>(R.id.tv_mode),0,2)
            }
            return
        }
        // The item tags below are the values switchAppointMode passes to setUpDroneFlyMode.
        flyModePopup = PopupWindow().apply {
            contentView = layoutInflater.inflate(R.layout.popup_fly_mode, null, false)
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height =ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true
            // Each item's tag carries its flight mode value
            var tv = contentView.findViewById<TextView>(R.id.tv_unknow)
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
    /**
     * Acts only when the panel is visible. It hides the panel, resets the waypoint label to "--"
     * and stops map taps from adding points.
     */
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

    /**
     * 打开GPS详情内容面板
     * 显示：卫星个数，定位类型，卫星dop，垂直dop
     */
    private fun showGpsDetailPopup() {
        // Closes the other panels first, then toggles the GPS popup. The values are refreshed
        // before every opening.
        flyModePopup?.dismiss()
        mMapTypePopup?.dismiss()
        mWarnMessageListPopup?.dismiss()
        flyPointInfoPopup?.dismiss()
        hideDrawWayPointView()

        mGpsDetailPopup?.let {
            if(it.isShowing){
                it.dismiss()
            }else{
                setGpsPopupUiData()
                mGpsDetailPopup?.showAsDropDown(findViewById<ImageView>(R.id.iv_satellite), 0, 32)
            }
            return
        }
        // The four value views are captured once from the content and kept in fields, so
        // setGpsPopupUiData can refresh them later.
        mGpsDetailPopup = PopupWindow().apply {
            contentView = layoutInflater.inflate(R.layout.popup_gps_details, null, false)
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height =ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = true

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

    /**
     * Any missing link in the drone's GPS data shows 0 or 0.0 instead of failing. The fix type is
     * shown as its text description.
     */
    private fun setGpsPopupUiData(){
        val count = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.satelliteCount ?:0
        tvSatelliteCount?.let{
            it.text = count.toString()
        }

        val type = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.fixType ?:0
        tvLockType?.let{
            it.text = DroneGpsSensorParameter.getLockTypeDesc(type)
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

    /**
     * Closes the panels and popups, then toggles the right-hand drawer. The map-type popup is left
     * alone while video is in front.
     */
    private fun controlSlideMenu(){
        flyPointInfoPopup?.dismiss()
        hideDrawWayPointView()
        mWarnMessageListPopup?.dismiss()
        mRemindMsgPopup?.dismiss()
        mGpsDetailPopup?.dismiss()
        findViewById<FrameLayout>(R.id.fl_video_param_menu).visibility = View.GONE
        if(!isVideoFront) {
            mMapTypePopup?.dismiss()
        }

        if(findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT)){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.RIGHT)
        }else{
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.RIGHT)
        }
    }

    /**
     * Closes the START-side drawer if it is open; otherwise the default back handling runs.
     */
    override fun onBackPressed() {
        if(findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)){
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        }else {
            super.onBackPressed()
        }
    }

    /**
     * when drone heartbeat disconnect
     * reset UI
     */
    override fun updateDisConnectedRelatedUi(drone: Drone) {
        // Resets every flight readout to its empty value, hides the mode views and switches the
        // title icons to their disconnected images. The disconnect is also spoken and stored as a
        // remind.
        findViewById<TextView>(R.id.tv_connect_state).text = resources.getString(R.string.main_disconnect)
        // Lets the breakpoint helper check for an interrupted flight again on the next connection.
        mBreakpointFlyImpl?.isCheckFly = true
        findViewById<TextView>(R.id.tv_divisor).text = "--"
        findViewById<TextView>(R.id.tv_gps_count1).text = "--"
        findViewById<TextView>(R.id.tv_battery).text = "0.0 A"
        findViewById<TextView>(R.id.tv_voltage).text = "0.0 V"
        findViewById<TextView>(R.id.tv_voltage).text = "0.0 V"
        findViewById<TextView>(R.id.tv_height).text = "0.0m"

        findViewById<ImageView>(R.id.iv_pitch).rotation = 0F
        findViewById<TextView>(R.id.tv_pitch).text = "Pitch: 0°"

        findViewById<ImageView>(R.id.iv_roll).rotation = 0F
        findViewById<TextView>(R.id.tv_roll).text = "Roll: 0°"

        mAutoFlyViewHolder?.gone()

        //mode module
        findViewById<ImageView>(R.id.iv_red_remind).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_pull_down).visibility = View.GONE
        findViewById<TextView>(R.id.tv_mode).visibility = View.GONE
        findViewById<TextView>(R.id.tv_form_mode).visibility = View.GONE
        findViewById<TextView>(R.id.tv_motor_state).visibility = View.GONE
        mMagCalPopup?.dismiss()

        findViewById<ImageView>(R.id.iv_battery).setImageResource(R.drawable.battery_0)
        findViewById<TextView>(R.id.tv_mode).text = "UNKWN"
        findViewById<ImageView>(R.id.iv_connect_state).setImageResource(R.drawable.main_title_ble_disconnect_svg)
        findViewById<ImageView>(R.id.iv_satellite).setImageResource(R.drawable.main_title_nc_status_satellite_svg)
        findViewById<ImageView>(R.id.iv_rc).setImageResource(R.drawable.main_title_nc_status_s_rc_svg)
        //speak "disconnect"
        mMainPresenter?.speak(resources.getString(R.string.dis_connect))

        //remind msg
        showRemindMsgPopup(0, resources.getString(R.string.dis_connect))

        //remove no fly zone
        mapController?.removeNoFlyZone()

        //clear mount types
        findViewById<LinearLayout>(R.id.ll_mount_type_container).removeAllViews()
        findViewById<LinearLayout>(R.id.ll_mount_type_container).visibility = View.GONE

        // A status of -1 keeps openDebugParamHideModule refusing until the parameter status is 0
        // again.
        mDrone.mDroneFlyParameter.paramStatus = -1
    }

    /**
     * Runs on every heartbeat. The fly tab's general page gets the drone, and the paddle-check tab
     * is attempted until a fragment exists for this drone type.
     */
    override fun updateHeartbeatRelatedUi(drone: Drone) {
        generalSetupFragment.setDrone(drone)
        // The heartbeat carries the frame type, so the motor check tab for it is added once.
        if (mPaddleCheckFragment == null) {
            // For a drone type with no paddle-check page, mPaddleCheckFragment stays null, so each
            // heartbeat tries again and adds nothing.
            addPaddleCheckFragment2Tab()
        }
        findViewById<TextView>(R.id.tv_drone_status).text = drone.mDroneState.getFlyingTextInfo(resources)
        findViewById<TextView>(R.id.tv_motor_state).text = drone.mDroneState.getElectricalMachineryLockStatusTextInfo(resources)

        mAutoFlyViewHolder?.fillView()

        //fly mode change
        val mode = findViewById<TextView>(R.id.tv_mode).text.toString()
        // A mode change is announced only when the new mode text is non-null and differs from what
        // is shown. For example, after a disconnect sets "UNKWN", the first known mode is spoken
        // and shown as a blue remind.
        if (mode != drone.getFlyMode(applicationContext)) {
            val flyMode = drone.getFlyMode(applicationContext)
            if (flyMode != null) {
                findViewById<TextView>(R.id.tv_mode).text = drone.getFlyMode(applicationContext)

                showRemindMsgPopup(17, getString(R.string.remind) + flyMode)
                mMainPresenter?.speak(drone.getFlyMode(applicationContext).toString())
            }
        }
        //update fly time when drone is moving
        val flyTime = drone.mDroneState.flyTime

        // The value is formatted as milliseconds with mm:ss, so 125000 shows 02:05. Zero or less
        // leaves the old text.
        if (flyTime > 0) {
            val sdf = SimpleDateFormat("mm:ss")
            findViewById<TextView>(R.id.tv_fly_time).text = sdf.format(flyTime)
        }
        // On the ground, the distance tracking is reset so the next flight starts a fresh sum.
        if (!mDrone.mDroneState.isFlying) {
            lastPosition = null
            flightDistance = 0.0F
        }
    }

    /**
     * update battery、calibration and safety switch UI
     */
    override fun updateSysStatusRelatedUi(drone: Drone) {

        // The safety-switch text is compared with main_safety_open further down.
        val safety = drone.mDroneState.getSafeSwitchTextInfo(resources)

        val batteryLevel = drone.mDroneBattery.mRemainBatteryQuantity.toInt()

        // Battery percent picks the icon: 0–25 battery_1, 26–50 battery_2, 51–75 battery_3, 76–100
        // battery_4. Anything else, such as -1 or 101, shows battery_0.
        val batteryImgId = when (batteryLevel) {
            in 0..25 -> R.drawable.battery_1
            in 26..50 -> R.drawable.battery_2
            in 51..75 -> R.drawable.battery_3
            in 76..100 -> R.drawable.battery_4
            else -> R.drawable.battery_0
        }
        findViewById<ImageView>(R.id.iv_battery).setImageResource(batteryImgId)
        findViewById<TextView>(R.id.tv_battery).text = "$batteryLevel%"
        findViewById<TextView>(R.id.tv_voltage).text =
            drone.mDroneBattery.formatVolt + " " + drone.mDroneBattery.formatBatteryCurrent

        // Calibration states are passed to the control tab only when the drone has reported them.
        if (drone.isAccelNeedCal != null) {
            controllerFragment.showAcclCurrentStatus(drone.isAccelNeedCal!!)
        }

        if (drone.isMagNeedCal != null) {
            controllerFragment.showMagCurrentStatus(drone.isMagNeedCal!!)
        }

        // The self-test opens once each time the safety switch text reads open while isTakeOffTest
        // is armed. Any other safety text re-arms it, so closing and reopening the switch shows it
        // again.
        if (safety == getString(R.string.main_safety_open)) {
            if (isTakeOffTest) {
                showTakeOffTest(drone)
                isTakeOffTest = false
            }
        } else {
            isTakeOffTest = true
        }
    }

    /**
     * update GNSSposition、altitude and so on UI
     */
    override fun updateGlobalPositionRelatedUi(drone: Drone) {
        // Home distance is worked out on every position update, whether flying or not.
        findViewById<TextView>(R.id.tv_height).text = drone.mDroneSensorParameter.droneGpsSensorParameter.formatAltitude
        val distance = mapController?.calculateLineDistance(
            drone.mDroneSensorParameter.droneGpsSensorParameter.homePosition,
            drone.mDroneSensorParameter.droneGpsSensorParameter.dronePosition
        )!!
        findViewById<TextView>(R.id.tv_home_distance).text = MapUtils.distanceUnitConverter(distance)
        mapController?.updateDronePosition(
            drone.mDroneSensorParameter.droneGpsSensorParameter.dronePosition,
            drone.mDroneSensorParameter.yaw,
            drone.mDroneState.isFlying,
            0
        )
        // While flying, the first sample starts the sum at the distance from home rather than at
        // 0. Later samples add each step. For example, 30 m from home, then a 5 m move, shows 35
        // m.
        if (mDrone.mDroneState.isFlying) {
            if (lastPosition == null) {
                findViewById<TextView>(R.id.tv_fly_distance).text = MapUtils.distanceUnitConverter(distance)
                flightDistance = distance
            } else {
                flightDistance += mapController?.calculateLineDistance(
                    lastPosition!!,
                    drone.mDroneSensorParameter.droneGpsSensorParameter
                        .dronePosition
                )!!
                findViewById<TextView>(R.id.tv_fly_distance).text = MapUtils.distanceUnitConverter(flightDistance)
            }

            lastPosition = drone.mDroneSensorParameter.droneGpsSensorParameter.dronePosition

        }
    }

    /**
     * move the map to the home point
     */
    override fun updateDroneHomeRelatedUi(drone: Drone) {
        // Moves the map to home; the true argument is passed through to moveToHomePosition.
        mapController?.moveToHomePosition(
            drone.mDroneSensorParameter.droneGpsSensorParameter.homePosition,
            true
        )

    }

    /**
     * Shows the satellite count and the horizontal dilution value. The GPS popup is refreshed too
     * when it is open.
     */
    override fun updateGpsRawRelatedUi(drone: Drone) {
        find<TextView>(R.id.tv_gps_count1).text =
                drone.mDroneSensorParameter.droneGpsSensorParameter.satelliteCount.toString() + ""

        find<TextView>(R.id.tv_divisor).text =
                drone.mDroneSensorParameter.droneGpsSensorParameter.mLevelDivisor.toString() + ""
        if (mGpsDetailPopup != null && mGpsDetailPopup!!.isShowing()) {
            setGpsPopupUiData()
        }
    }

    /**
     * Shows air and ground speed. The calibration reminder is skipped while
     * isElectricalMachineryLockOn is true.
     */
    override fun updateVfrHudRelatedUi(drone: Drone) {

        find<TextView>(R.id.bottom_menu_tv_air_speed).text =
                drone.mDroneSensorParameter.formatAirSpeed
        find<TextView>(R.id.bottom_menu_tv_ground_speed).text =
                drone.mDroneSensorParameter.formatGroundSpeed
        // 电调密码锁开启时，不弹出空速校准提醒
        if (drone.mDroneState.isElectricalMachineryLockOn) {
            return
        }
        // The bounds are exclusive: 5.0 or -5.0 does not remind, while 5.1 does.
        if (drone.mDroneSensorParameter.airSpeed > 5 || drone.mDroneSensorParameter.airSpeed < -5) {// 空速超出±5时提醒进行校准
            // The dialog is built once and stays hidden while the drawer is open. Its button marks
            // the drawer open, opens it and selects tab 1, the control tab.
            if (mAirSpeedNoCalRemindDialog == null && !isDrawerOpen) {
                mAirSpeedNoCalRemindDialog = MaterialDialog.Builder(this)
                        .content(getString(R.string.air_speed_no_cal_remind))
                        .positiveText(R.string.bluetooth_dialog_ok)
                        .onPositive { _, _ ->
                            isDrawerOpen = true
                            controlSlideMenu()
                            find<CustomViewPager>(R.id.viewpager)
                                    .currentItem = 1
                        }
                        .show()
            } else if (mAirSpeedNoCalRemindDialog != null
                    && !mAirSpeedNoCalRemindDialog!!.isShowing &&
                    !isDrawerOpen) {
                // An existing dialog is only shown again when hidden and the drawer is closed.
                mAirSpeedNoCalRemindDialog!!.show()
            }
        }
    }

    /**
     * The dialog cannot be cancelled. Tapping either the countdown or the acknowledge view closes
     * it at once and resets the counter to 10.
     */
    private fun showTakeOffCheckDialog() {
        val dialogView = LayoutInflater
                .from(this).inflate(R.layout.dialog_before_take_off_check, null)
        val tvTime = dialogView.findViewById<TextView>(R.id.tv_time)
        val tvKnow = dialogView.findViewById<TextView>(R.id.tv_know)
        tvTime?.setOnClickListener {
            takeOffCheckDialogDisposable?.dispose()
            takeOffCheckDialogTotalTime = 10
            takeOffCheckDialog?.dismiss()
        }
        tvKnow?.setOnClickListener {
            takeOffCheckDialogDisposable?.dispose()
            takeOffCheckDialogTotalTime = 10
            takeOffCheckDialog?.dismiss()
        }
        takeOffCheckDialog = MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show()
        takeOffCheckDialogDisposable?.dispose()
        // The first tick comes after 1 s, and ticks repeat every second. On the tenth tick the
        // count reaches 0: the dialog closes, the counter resets to 10 and the timer stops. The
        // closing line still writes "(10s)" into the now hidden view.
        takeOffCheckDialogDisposable = Observable
                .interval(1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    takeOffCheckDialogTotalTime--
                    if (takeOffCheckDialogTotalTime == 0) {
                        takeOffCheckDialog?.dismiss()
                        takeOffCheckDialogTotalTime = 10
                        tvTime?.visibility = View.GONE
                        tvKnow?.alpha = 1f
                        tvKnow?.isClickable = true
                        takeOffCheckDialogDisposable?.dispose()
                    }
                    tvTime?.text = "(" + takeOffCheckDialogTotalTime + "s)"
                }
    }

    // 横滚角 云台俯仰角
    override fun updateAttitudeRelatedUi(drone: Drone) {
        // The pitch image and text depend on formMode; pitchRealDisplay is only logged.
        val pitch = drone.mDroneSensorParameter.pitch
        val pitchRealDisplay = abs(pitch) / 90f
        val roll = drone.mDroneSensorParameter.roll
        LogUtil.d(
            "MainActivity",
            "formMode: ${mDrone!!.formMode}, pitch: $pitch,roll :$roll"
        )
        LogUtil.d(
            "MainActivity",
            "pitchRealDisplay:$pitchRealDisplay"
        )

        find<ImageView>(R.id.iv_roll).rotation = roll
        find<TextView>(R.id.tv_roll).text =
            "Roll:${drone.mDroneSensorParameter.formatRoll}"
        // formMode 3 shows raw pitch. Other modes add 90°, so a pitch of -30 shows "Pitch: 60.0 °"
        // and rotates the image by -60.
        if (mDrone!!.formMode == 3) {
            find<TextView>(R.id.tv_pitch).text =
                "Pitch:${drone.mDroneSensorParameter.formatPitch}"
            find<ImageView>(R.id.iv_pitch).rotation = -pitch
        } else {
            // 其他模式下俯仰角加 90° 后显示
            find<TextView>(R.id.tv_pitch).text =
                "Pitch:${String.format(Locale.US, "%2.1f °", (pitch + 90))}"
            find<ImageView>(R.id.iv_pitch).rotation = -(pitch + 90)
        }
    }

    /**
     * The progress bar's maximum is the number of parameters to load. The take-off self-test and
     * power tips are held back until loading completes.
     */
    override fun updateParamLoadStartRelatedUi(drone: Drone) {
        find<ParameterLoadProgressView>(R.id.plp_progress)
                .setMaxProgressValue(drone.mDroneFlyParameter.mNeedLoadParamList.size.toFloat())
        isTakeOffTest = false
        isPowerTips = false
        LogUtil.d(
            "MainActivity",
            "参数加载开始...maxCount=${drone.mDroneFlyParameter.mTotalParameterCount.toFloat()}"
        )
    }

    /**
     * Moves the bar to the index of the parameter just loaded.
     */
    override fun updateParamProgressView(drone: Drone) {
        find<ParameterLoadProgressView>(R.id.plp_progress)
                .setParameterLoadProgress(drone.mDroneFlyParameter.mParamIndex)
        LogUtil.d(
            "MainActivity",
            "参数加载进度...currentProgress=${drone.mDroneFlyParameter.mParamIndex}"
        )
    }

    /**
     * Completes the bar and shows the total count. It reveals the settings icon, fills the fly tab
     * from the loaded parameters and re-arms the self-test and power tips.
     */
    override fun updateParamLoadCompleteRelatedUi(drone: Drone) {
        LogUtil.d(
            "MainActivity",
            "参数加载完成...."
        )
        find<ParameterLoadProgressView>(R.id.plp_progress)
                .setLoadCompleteProgress()
        showRemindMsgPopup(0, resources.getString(R.string.load_param_complete) + "-> "
                + drone.mDroneFlyParameter.mTotalParameterCount)

        find<ImageView>(R.id.iv_setup).visibility = View.VISIBLE
        flySetupFragment.parseDroneFlyParam(mDrone)
        isTakeOffTest = true
        isPowerTips = true
        // The take-off check dialog appears only after the first completed load in this activity.
        if (isFirstConnectDrone) {
            showTakeOffCheckDialog()
            isFirstConnectDrone = false
        }
    }

    /* 添加出厂校准的tab
* */
    private fun addPaddleCheckFragment2Tab() {
        // The drone type picks the paddle-check page. A type without one leaves the field null and
        // adds no tab.
        if (mPaddleCheckFragment == null) {
            mPaddleCheckFragment = getPaddleCheckFragment(mDrone!!.droneType)
        }
        mPaddleCheckFragment?.setDrone(mDrone)

        // 机型有对应的出厂校准界面时，添加到抽屉的tab中
        mPaddleCheckFragment?.run {
            // Fragment and label are appended together so tab indexes stay aligned.
            fragments.add(this)
            val tabName = this@MainActivity.resources.getString(R.string.paddle_check)
            tabNames.add(tabName)
            drawerContentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 根据不同机型返回不同的出厂校准界面
     * 四轴：四个桨
     * 六轴：六个桨
     * 八轴：八个浆
     *
     * @param droneType
     */
    private fun getPaddleCheckFragment(droneType: Int): PaddleCheckBaseFragment? {
        // Only types 2, 13 and 14 have a page: four, six and eight paddles. Every other value
        // returns null.
        var fragmentNew: PaddleCheckBaseFragment? = null
        when (droneType) {
            // 四轴
            2 -> fragmentNew = FourPaddleCheckFragment.INSTANCE()
            // 六轴
            13 -> fragmentNew = SixPaddleCheckFragment.INSTANCE()
            // 八轴
            14 -> fragmentNew = EightPaddleCheckFragment.INSTANCE()
        }
        return fragmentNew
    }

    // 飞行距离，时间
    private var mFlyTotalDistance = 0f
    /**
     * Last planned route time from updateTotalFlyDistance, passed back to it when the speed
     * changes.
     */
    private var mTime = 0f // 时间

    /**
     * Assigned in initDrawerContentMenu before any other use. The presenter timer and
     * updateParamLoadCompleteRelatedUi call it directly.
     */
    private lateinit var flySetupFragment : FlySetupFragment // 飞行参数设置窗口

    /**
     * Index of the selected waypoint, from updateWayPointCoord. It is -1 after the panel closes
     * and is passed to next, previous, modify and land actions.
     */
    private var index = 0 // 当前航点索引


    override fun updateWayPointCoord(missionWayPoint : MissionWayPoint , index : Int) {
        // 航点发生了改变
        LogUtil.d("MainActivity", missionWayPoint.toString())
        LogUtil.d("MainActivity", "$index=$index")
        // missionWayPoint is assigned before the bars are set. onProgressChanged writes each bar
        // value back into the selected point, so this order makes it write into the new point with
        // its own values rather than into the previous one.
        this.missionWayPoint = missionWayPoint
        this.index = index
        tv_current_way_point.text = index.toString()
        updateDelViewState() //更新DelView的状态
        tv_latitude.setText(missionWayPoint.map2D?.latitude.toString())
        tv_longitude.setText(missionWayPoint.map2D?.longitude.toString())

        // Setting progress here also runs onProgressChanged, which copies speed, altitude and
        // delay into the AppConfig drawing defaults.
        seekbar_speed.progress = missionWayPoint.speed
        ed_speed.setText(missionWayPoint.speed.toString())

        seekbar_altitude.progress = missionWayPoint.altitude // 相对于家高度
        ed_altitude.setText(missionWayPoint.altitude.toString())

        seekbar_delay.progress = missionWayPoint.delay
        ed_delay?.setText(missionWayPoint.delay.toString())


        // 是否开启拍照
        takePhotoMission(missionWayPoint.isTakePhoto)
        // Setting the checkbox runs onCheckedChanged, which calls takePhotoMission again with the
        // same value.
        cb_take_photo.isChecked = missionWayPoint.isTakePhoto
        ed_pitch.setText(missionWayPoint.pitch)
        ed_yaw.setText(missionWayPoint.yaw)
    }

    /**
     * Stores distance and time so speed edits can show them again. The time shown comes from the
     * time argument, not from mFlySpeed.
     */
    override fun updateTotalFlyDistance(distance: Float, time: Float) {
        mFlyTotalDistance = distance
        mTime  = time

        // 自动飞行航程和时间
        tv_fly_way_total_length?.text = MapUtils.distanceUnitConverter(distance)
        // A speed of 0 or less shows "0 s" and stops.
        if (mFlySpeed <= 0) { // 飞行速度为0
            // 自动任务飞行时间
            tv_plan_fly_time?.text = 0.toString() + " s"
            return
        }
        // The time view stays invisible while the planned time is 0 or less.
        tv_plan_fly_time?.visibility = if (mTime > 0 || mFlySpeed <= 0) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        // The time is truncated to whole units, so 125.7 is formatted as 125.
        tv_plan_fly_time?.text = DateFormatUtil.convert_between(time.toLong())
    }

    /**
     * A tap on the small map window brings the map back to full screen.
     */
    override fun onMapClick() {
        LogUtil.d("MainActivity", "onMapClick")
        switchToMapUI()
    }

    override fun airLineDrawCompleteRemind() {
        ToastUtils.showShortToast(this, resources.getString(R.string.air_line_draw_complete))
    }

    /**
     * Reads the type and text of the drone's latest warning and passes them to the message popup.
     */
    override fun showRemindMsgPopup(drone : Drone) {
        val type = drone.mDroneWarnText?.mWarnMessageType!!
        val str = drone.mDroneWarnText?.mWarnMessage!!
        showRemindMsgPopup(type, str)
    }

    override fun updateUploadWayPointStartRelatedUi(drone : Drone) {
        // The bar's maximum is the waypoint count minus one; for example, 12 waypoints give 11.
        plp_progress.setMaxProgressValue(drone.missionWayPointManager?.getMTotalWayPointCount()!! - 1f)
        LogUtil.d("MainActivity", "航点上传开始...maxCount=${drone.missionWayPointManager?.getMTotalWayPointCount()!!}")
    }

    /**
     * Moves the bar to the waypoint index just sent.
     */
    override fun updateUploadWayPointProgressView(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager.wayPointIndex)
        LogUtil.d("MainActivity", "航点上传进度...currentProgress=${drone.missionWayPointManager?.wayPointIndex!!}")
    }

    /**
     * Finishes the bar. The uploaded list is saved so an interrupted mission can be resumed, and
     * the final index is shown.
     */
    override fun updateUploadWayPointCompleteRelatedUi(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager.wayPointIndex)
        plp_progress.setLoadCompleteProgress()

        // 上传航点至UAV成功, 存储迈航信息实例化下次自动断点续飞做准备
        mBreakpointFlyImpl?.recordSPMissionTask(getMDrone()!!.missionWayPointManager!!.getUpLoadMissionList())

        showRemindMsgPopup(
            0,
            resources.getString(R.string.upload_way_point_success) + "-> ${drone.missionWayPointManager?.wayPointIndex!!}"
        )
    }

    /**
     * The bar is set up the same way as for an upload, from the total count minus one.
     */
    override fun updateDownWayPointStartRelatedUi(drone : Drone) {
        plp_progress.setMaxProgressValue(drone.missionWayPointManager?.getMTotalWayPointCount()!! - 1f)
        LogUtil.d("MainActivity", "航点下载开始...maxCount=${drone.missionWayPointManager?.getMTotalWayPointCount()!!}")
    }

    /**
     * Moves the bar to the waypoint index just received.
     */
    override fun updateDownWayPointProgressView(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager.wayPointIndex)
        LogUtil.d("MainActivity", "航点下载进度...currentProgress=${drone.missionWayPointManager?.wayPointIndex!!}")
    }

    /**
     * Finishes the bar and draws the downloaded points on the map in waypoint mode. The list is
     * then saved for resuming, the task popup is closed and the final index is shown.
     */
    override fun updateDownWayPointCompleteRelatedUi(drone: Drone) {
        plp_progress.setParameterLoadProgress(drone.missionWayPointManager.wayPointIndex)
        plp_progress.setLoadCompleteProgress()

        LogUtil.d("MainActivity", "missionWayPoints: ${getMDrone()?.missionWayPointManager?.missionWayPoints}")

        // 在地图上显示下载的航点
        getMDrone()?.missionWayPointManager?.missionWayPoints?.let {

            // Waypoint mode is set before adding, so the points are drawn as a normal route.
            mapController?.scanAreaMode(MissionWayPointMode.MODE_WAY_POINT)


            mapController?.addWayPointListOnMap(it)
        }

        // 从UAV下载航点成功, 存储航点信息为下次自动断点续飞做准备
        mBreakpointFlyImpl?.recordSPMissionTask(getMDrone()!!.missionWayPointManager!!.missionWayPoints)
        flyPointInfoPopup?.dismiss()
        showRemindMsgPopup(
            0,
            resources.getString(R.string.down_way_point_success) + "-> ${drone.missionWayPointManager?.wayPointIndex!!}"
        )
    }

    /**
     * The fly tab gets a readable label for the parameter just set. An unknown id gives an empty
     * label, so the message starts with ", ". When the debug tab exists, it gets the raw
     * parameter.
     */
    override fun updateSetupFlyParameterRelatedUi(drone: Drone) {
        if (null != flySetupFragment) {
            flySetupFragment.showSetupFlyParameterResult((getParameterDescFromId(drone.mDroneFlyParameter.mSetupParameter?.name) ?: "") + ", "
                    + resources.getString(R.string.fly_setup_success))
        }


        // The debug tab exists only after the hidden unlock, so it is checked for null first.
        if (null != debugDroneParameterFragment) {
            debugDroneParameterFragment!!.showSetupFlyParameterResult(drone.mDroneFlyParameter.mSetupParameter)
        }
    }

    /**
     * Maps a parameter id to its label string; any id not listed, or null, gives null.
     */
    private fun getParameterDescFromId(paramId: String?): String? {

        // Only these seven parameter ids have a readable label; any other id, or null, falls
        // through to null.
        when(paramId){
            //垂向高度距离
            "GF_MAX_VER_DIST"-> return getString(R.string.geo_height_hint)
            //地理围栏半径距离
            "GF_MAX_HOR_DIST"-> return getString(R.string.geo_radius_hint)
            //地理围栏触发动作
            "GF_ACTION"-> return getString(R.string.geo_trigger_mode_hint)
            //安全飞行高度
            "VT_SAFE_ALT"-> return getString(R.string.safe_alt_hint)
            "FS_GCS_ENABLE"-> return getString(R.string.gcs_lose_hint)
            "FS_THR_ENABLE"-> return getString(R.string.rc_trouble_hint)
            "BATT_FS_LOW_ACT"-> return getString(R.string.low_voltage_protect_hint)
        }
        return null
    }

    /**
     * Passes the drone to the control tab's calibration reminder.
     */
    override fun updateControlFragmentAASCalibration(drone: Drone) {
        controllerFragment?.showAASCalibrationRemind(drone)
    }

    /**
     * 将避障雷达值显示在对应TV
     */
    private fun showRadarInfo(tv : TextView, distance : Float) {

        // The text comes from the drone's radar distance formatter. The colour shows whether the
        // reading is inside the avoid distance.
        val distanceShow = getMDrone()?.mRadarMeasureDistance?.getDistance(distance)

        tv.text = distanceShow
        tv.setTextColor(getRadarInfoTextViewColor(distance)) // 设置颜色
        LogUtil.d("MainActivity", "distance:$distance")
        LogUtil.d("MainActivity", "avoidDistance1:${getMDrone()?.mRadarMeasureDistance?.avoidDistance!!}")
    }

    private fun getRadarInfoTextViewColor(value: Float): Int {

        // White only when strictly farther than avoidDistance. For example, with avoidDistance 5,
        // a reading of 5 shows red.
        if (value > getMDrone()?.mRadarMeasureDistance?.avoidDistance!!) {
            // 白色
            return ContextCompat.getColor(this , R.color.white)
        } else {
            // 红色
            return ContextCompat.getColor(this , R.color.read)
        }
    }

    /**
     * Records that no radar module is present.
     */
    override fun updateRadarModuleDisconnectRelatedUi(drone: Drone) {
        mDrone?.mRadarMeasureDistance?.isHaveRadarModule = false
    }

    /**
     * Opens the waypoint panel and its right column only if the panel is hidden. Defaults are
     * refreshed only when no waypoint is selected, so a selected point keeps its values. Map taps
     * are enabled.
     */
    override fun showDrawWayPoint() {
        val flRightPopup = findViewById<FrameLayout>(R.id.fl_draw_waypoint)
        if (flRightPopup.visibility == View.GONE) {
            if (missionWayPoint == null) {
                updatePopupUiValue()
            }
            val tvSetupLand = findViewById<TextView>(R.id.tv_setup_land)
            tvSetupLand.visibility =
                    if (AppConfig.FLY_LAND_POINT_AUTO == 0) View.VISIBLE else View.GONE
            findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility = View.VISIBLE
            val rightViewPopup = findViewById<LinearLayout>(R.id.ll_right_content_view)
            rightViewPopup.visibility = View.VISIBLE
            mapController?.mapOnClickEnabled(true)
        }
    }
    //飞机需要更新当前的航点标记
    override fun updateCurrentMissionMark() {
        // Highlights the drone's current mission item on the map. The result decides what the
        // breakpoint helper records.
        LogUtil.d(
            "MainActivity",
            "mCurrentMissionItemIndex: " + mDrone!!.missionWayPointManager.getMCurrentMissionItemIndex()
        )
        // Returns at once when the drone has no current mission point.
        val point: MissionWayPoint =
            mDrone!!.missionWayPointManager.getCurrentMissionPoint() ?: return
        val wayPointList: LinkedList<MissionWayPoint>? = mapController?.getWayPointList()
        val size = wayPointList?.size
        // MapController returns the map index of the highlighted point, or null, in which case
        // nothing else happens.
        val index: Int? = mapController?.updateMissionMarkFromIndex(point)
        index?.let {
            // && binds tighter than ||. The index is recorded when it is above 0, or when it is
            // below size - 2.
            if (it > 0 || size != null && it < size - 2) {
                mBreakpointFlyImpl?.missionIndex = it
            }
            // When the index equals size - 2, the record is set to -1 instead. For example, with
            // 10 points, index 8 first records 8 and then -1, while index 0 records 0.
            if (size != null && it == size - 2) {
                mBreakpointFlyImpl?.missionIndex = -1
            }
            // The remind shows the index plus one, so index 0 reads 1.
            showRemindMsgPopup(17, "mCurrentMissionItemIndex = " + (it + 1))
        }
    }

    /**
     * Lists single mission files. Picking one opens MultipleFileEditActivity with that file
     * wrapped in a MissionFile. The extension is passed with a leading dot, e.g. ".kml", and the
     * request code is AppConfig.REQUEST_CODE_MISSION_SET.
     */
    override fun showSingleFileListDialog(files: List<File>) {
        flyPointInfoPopup?.dismiss()
        val view =
            LayoutInflater.from(this).inflate(R.layout.dialog_mission_file_list, null)
        val recycleView = view.findViewById<RecyclerView>(R.id.rv_mission_file)
        recycleView.layoutManager = LinearLayoutManager(this)
        var missionFileListDialog: AlertDialog? = null
        // The adapter and its click listener are made on the first call. Later calls only give it
        // new files.
        if (missionFileListAdapter == null) {
            missionFileListAdapter = MissionFileListAdapter(files, this)
            missionFileListAdapter!!.listener = MissionFileListAdapter.OnMissionItemClickListener { position, file ->
                missionFileListDialog!!.dismiss()
                val intent =
                    Intent(this@MainActivity, MultipleFileEditActivity::class.java)
                intent.putExtra(MultipleFileEditActivity.KEY_FILES, arrayListOf(MissionFile().also { it.file = file }) as Serializable)
                intent.putExtra(MultipleFileEditActivity.FILE_TYPE, "." + file.extension)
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
        missionFileListDialog = builder.create()
        missionFileListDialog.show()
    }

    /**
     * Lists files with checkboxes. Sure gathers the selected ones and opens the editor with
     * request 241, whose result onActivityResult draws.
     */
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
            // With nothing selected, tapping Sure does nothing and the dialog stays open.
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
        mFileListDialog = builder.show()
    }


    /**
     * Sends the parsed KML to KmlImportEditActivity as request 242. onActivityResult handles it
     * like a multi-file result.
     */
    override fun showKmlImportDialog(kmlJson: KmlJsonBean) {
        flyPointInfoPopup?.dismiss()
        val intent = Intent(this, KmlImportEditActivity::class.java)
        intent.putExtra("files", kmlJson as Serializable)
        startActivityForResult(intent, 242)
    }

    /**
     * Tells the user that no matching file was found.
     */
    override fun showFileNotFindRemind() {
        ToastUtils.showShortToast(this, getString(R.string.not_find_accord_file))
    }

    /**
     * The error dialog is built once, can only be closed with its button, and is shown again if
     * hidden. Each call also adds a red remind.
     */
    override fun showBatteryCalcErrorDialog() {
        if (mCalcErrorDialog == null) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.remind))
            builder.setMessage(resources.getString(R.string.battery_calc_error))
            builder.setPositiveButton(resources.getString(R.string.confirm), BatteryCalcErrorDismissListener)
            mCalcErrorDialog = builder.create()
            mCalcErrorDialog?.setCancelable(false)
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

    /**
     * Posted to the UI thread because this can be called from a worker thread.
     */
    override fun showMissionTakCheckFail(msg: String) {
        runOnUiThread { showRemindMsgPopup(16, getString(R.string.mission_task_check_fail) + "(" + msg + ")") }
    }

    /**
     * TTS status messages appear as red reminds.
     */
    override fun showTtsStatus(msg: String) {
        showRemindMsgPopup(16, msg)
    }

    /**
     * Reports the GPS fix type as a blue remind, using its text description.
     */
    override fun updateGpsLockRelatedUi(drone: Drone) {
        val gpsLockType: Int? = drone.mDroneSensorParameter?.droneGpsSensorParameter?.fixType
        showRemindMsgPopup(
            17,
            DroneGpsSensorParameter.getLockTypeDesc(gpsLockType!!)
        )
    }

    //航点排列完成
    override fun completeDrawArea(scanAreaParam: ScanAreaParam) {
        // Route points are made only at zoom 15 or more. Below that, a reminder is shown, and its
        // confirm moves the map to home.
        val currentZoom = mapController?.getCurrentZoom()!!
        if (currentZoom >= 15f) {
            val allWayPointList: LinkedList<MissionWayPoint> = LinkedList()
            val latLngList: MutableList<LatLng>? = mapController?.completeDrawArea(scanAreaParam)
            if (latLngList != null && latLngList.size > 0) {
                // More than 400 generated points are refused with a reminder, and nothing is
                // drawn.
                if (latLngList.size > 400) {
                    showPointCountOutRangeRemind()
                    return
                }
                // The first point gets type 208. The selected waypoint, if any, gets it too.
                // Altitude and speed are truncated to Int, so 45.9 m becomes 45.
                for (i in latLngList.indices) {
                    if (i == 0) {
                        missionWayPoint?.wayPointType = 208
                    }
                    val wayPoint = MissionWayPoint()
                    if (i == 0) {
                        wayPoint.wayPointType = 208
                    }
                    wayPoint.altitude = scanAreaParam.customAltitude.toInt()
                    wayPoint.speed = scanAreaParam.speed.toInt()
                    // Map2D takes longitude first.
                    wayPoint.map2D = Map2D(latLngList[i].longitude, latLngList[i].latitude)
                    allWayPointList.add(wayPoint)
                }
                LogUtil.d("MainActivity", "firstPoint:" + allWayPointList.first())
                LogUtil.d("MainActivity", "lastPoint:" + allWayPointList.last())
                // Only the second point and the last carry a trigger distance. The second gets the
                // rounded camera trigger distance, e.g. 12.6 gives 13. The last gets 0.
                allWayPointList[1].triggerDist = Math.round(scanAreaParam.cameraTriggerDistance).toInt()
                allWayPointList.last().triggerDist = 0
                mapController?.setWayPointList(allWayPointList)
                // The survey panel, found by the tag showDrawScanArea uses, is told the settings
                // and the final point count.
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

    /**
     * A non-cancellable dialog for more than 400 survey points, shown with the same focus steps as
     * the other reminders.
     */
    private fun showPointCountOutRangeRemind() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.remind))
        builder.setMessage(getString(R.string.way_point_out_range))
        builder.setPositiveButton(resources.getString(R.string.confirm), PointCountOutRangeDismissListener)
        val pointOutRangeDialog = builder.create()
        pointOutRangeDialog.setCancelable(false)
        pointOutRangeDialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        pointOutRangeDialog.show()
        pointOutRangeDialog.window!!.decorView.systemUiVisibility = window.decorView.systemUiVisibility
        pointOutRangeDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Turns map taps on or off for the survey panel.
     */
    override fun adjustDrawArea(value: Boolean) {
        mapController?.mapOnClickEnabled(value)
    }

    /**
     * Reaches the scan-area helper through MapController's listener, or returns null if either is
     * missing.
     */
    override fun getMapScanAreaHelper(): MapScanAreaHelper? {
        return mapController?.mapListener?.getMapScanAreaHelper()
    }

    /**
     * The record sound is loaded again on each call, and it plays from the load-complete listener
     * once loading reports status 0. Both volumes are 1, priority 1, no loop, normal rate.
     */
    override fun holderRecordVideo(drone: Drone) {
        val voiceId: Int? = mSoundPool?.load(mRecordVideoFd, 1)
        mSoundPool?.setOnLoadCompleteListener { _, _, status ->
            if (status == 0) {
                voiceId?.let {
                    mSoundPool?.play(it, 1F, 1F, 1, 0, 1F)
                }
            }
        }
    }

    /**
     * Same steps for the shutter sound. Each call installs a new pool-wide listener, replacing the
     * previous one.
     */
    override fun holderTakePhoto(drone: Drone) {
        val voiceId = mSoundPool?.load(mTakePhotoShutterFd, 1)
        mSoundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            // A status of 0 means the shutter sound loaded successfully
            if (status == 0) {
                voiceId?.let {
                    mSoundPool?.play(it, 1f, 1f, 1, 0, 1f)
                }
            }
        }
    }

    /**
     * Any acknowledgement tells the auto-fly bar that locking succeeded; the ack value itself is
     * not examined.
     */
    override fun updateMavAck(ack: Int) {
        mAutoFlyViewHolder?.onLockSuccess()
    }

    override fun updateMountTypeRelatedUi(drone: Drone) {
    }

    /**
     * Shows the form-mode name. formMode 3 uses the main_drone_multiple_* attitude images, and
     * every other value uses the fixed ones.
     */
    override fun updateDroneFormMode(drone: Drone) {
        findViewById<TextView>(R.id.tv_form_mode).text = getDroneFormMode(drone.formMode)
        if (drone.formMode == 3) {
            findViewById<ImageView>(R.id.iv_roll).setImageResource(R.drawable.main_drone_multiple_roll_posture)
            findViewById<ImageView>(R.id.iv_pitch).setImageResource(R.drawable.main_drone_multiple_pitch_posture)
        } else {
            findViewById<ImageView>(R.id.iv_roll).setImageResource(R.drawable.main_drone_fixed_roll_posture)
            findViewById<ImageView>(R.id.iv_pitch).setImageResource(R.drawable.main_drone_fixed_pitch_posture_svg)
        }
    }

    /**
     * Passes calibration info to the control tab.
     */
    override fun updateDroneCalInfo(drone: Drone) {
        controllerFragment?.updateDroneCalInfo(drone)

    }

    override fun updateMountStatusRelatedUi(drone: Drone) {
    }

    override fun updateRadarModuleRelatedUi(drone: Drone) {
    }

    override fun updateScaledPressureRelatedUi(drone: Drone) {
    }


    /**
     * The radius is the no-fly parameter value truncated to Int, or 0 when there is none. The zone
     * is centred on home while isElectricalMachineryLockOn is true, otherwise on the drone.
     */
    override fun addNoFlyZone() {
        val noFlyRadius = mDrone.mDroneFlyParameter.mNoFlyZoneParameter?.value?.toInt() ?: 0
        SysLogUtil.getInstance().wLog("MainActivity", "更新禁飞,radius: $noFlyRadius")
        if (mDrone.mDroneState.isElectricalMachineryLockOn) {
            mapController?.addNoFlyZone(noFlyRadius, mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition!!)
        } else {
            mapController?.addNoFlyZone(noFlyRadius, mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.dronePosition!!)
        }
    }


    /**
     * Passes RC control mode updates to the control tab.
     */
    override fun updateControlMode() {
        controllerFragment.updateControlMode()
    }

    override fun controlModeSetupResult() {
        controllerFragment.controlModeSetupResult()
    }

    /**
     * 1 and 2 show form_switch, 3 rotor_mode and 4 fixed_mode; anything else shows "NoMode".
     */
    private fun getDroneFormMode(formMode: Int): String {
        return when (formMode) {
            1, 2 -> {
                getString(R.string.form_switch)
            }
            3 -> {
                getString(R.string.rotor_mode)
            }
            4 -> {
                getString(R.string.fixed_mode)
            }
            else -> {
                "NoMode"
            }
        }
    }

    /**
     * 16 maps to the red resource, 17 to blue, and every other type to white.
     */
    private fun getRemindTextColor(remindType: Int): Int {
        var remindColor = R.color.white
        when (remindType) {
            16 -> remindColor = R.color.read
            17 -> remindColor = R.color.blue
        }
        return remindColor
    }


    /**
     * Handles the four Bluetooth broadcasts registered in initBtBroadcast.
     */
    inner class BtBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // A new scan clears the stored devices, so the list only shows what this scan finds.
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                mBluetoothDevices.clear()
                isBluetoothSearching = true
                LogUtil.d("Bluetooth", "开始搜索蓝牙设备...")

            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                isBluetoothSearching = false
                LogUtil.d("Bluetooth", "结束搜索蓝牙设备...")
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                // A found device is stored once, while the popup gets every report. A null name
                // skips the device, and an empty name leaves onReceive early.
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                device?.let { bluetoothDevice ->
                    LogUtil.d("Bluetooth", "name: ${bluetoothDevice.name}, address: ${bluetoothDevice.address}")
                    // Devices with a null or empty name are dropped. The return leaves onReceive,
                    // which is the last step of this branch. Found devices go to the popup window
                    // and to mBluetoothDevices, from which a re-tap refills the open popup.
                    bluetoothDevice.name?.let { deviceName ->
                        if (deviceName.isEmpty()) {
                            return
                        }
                        if (!mBluetoothDevices.contains(bluetoothDevice)) mBluetoothDevices.add(bluetoothDevice)
                        mBluetoothPopupWindow?.addBluetoothDevice(bluetoothDevice)
                    }
                }
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Bluetooth switching off, or turning off, closes the connection. The other states
                // are only logged.
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                    BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                        LogUtil.d("MainActivity", "关闭蓝牙")
                        clearConnectedThread()
                    }
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        LogUtil.d("MainActivity", "正在打开蓝牙")
                    }
                    BluetoothAdapter.STATE_ON -> {
                        LogUtil.d("MainActivity", "打开蓝牙")
                    }
                    else -> {
                        LogUtil.d("MainActivity", "未知状态")
                    }
                }
            }
        }
    }

    /**
     * Created on first use. The receiver fills it, the popup shows it, and a new scan or a refresh
     * clears it.
     */
    private val mBluetoothDevices by lazy(BluetoothDeviceListFactory)

    override fun completeParamModify() {

    }


    override fun setPresenter(presenter: MainContact.Presenter) {

    }

    override fun updateCurrentCustom1ButtonChannelValue() {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Survey panels are not stacked: if one is already present under its tag, this call changes
     * nothing.
     */
    override fun showDrawScanArea() {
        // The survey panel is put in once, under the tag completeDrawArea looks it up by; map taps
        // then draw the area (the fragment switches them off again for a completed area).
        if (supportFragmentManager.findFragmentByTag("CustomScanAreaFragment") == null) {
            mapController?.scanAreaMode(MissionWayPointMode.MODE_SCAN_POINT)
            mapController?.mapOnClickEnabled(true)
            replaceFragment(R.id.fl_scan_area, CustomScanAreaFragment.getInstance(null))
        }
    }


    /**
     * Serial data callbacks with no action here. Video comes in through received and
     * onH264Received.
     */
    override fun onDataReceived(data: ByteArray?) {
    }

    override fun onDebugReceived(data: ByteArray?) {
    }

    override fun onGPSReceived(data: ByteArray?) {
    }

    override fun onSnapshotListener(path: String?) {
    }

    override fun onStopRecordListener(path: String?) {
    }
}
/**
 * A callback for the take-off dialog. With a drone it hands the click on to TakeOffDialogCallback,
 * which unlocks first and sends take-off 3 s later.
 */
private class TakeOffCallback(private val activity: MainActivity) : MaterialDialog.SingleButtonCallback {
    /**
     * With no drone the click is dropped and no take-off is sent.
     */
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val drone = activity.mDrone
        if (drone != null) {
            TakeOffDialogCallback(activity).onClick(dialog, which)
        }
    }
}
