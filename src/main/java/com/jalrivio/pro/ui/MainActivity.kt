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

/**
 * The activity itself is the listener for the map, the widgets, the USB and serial-port links, the
 * FPV video client, USB attach and detach, and location updates. Those callbacks all land here and
 * share this activity's state.
 */
class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener, UsbSerialConnection.Delegate, FPVVideoClient.Delegate,
    SerialPortConnection.Delegate, AMapLocationListener, USBMonitor.OnDeviceConnectListener {
    companion object {
        private const val TAG = "MainActivity"

        //启动项目设置button的点击次数，用于开启隐藏按键
        const val OPEN_HIDE_FRAGMENT_CLICK_COUNT = 5

        /**
         * Each request code has to stay distinct from the others used by this activity, so that an
         * activity result can be matched to the request that started it.
         */
        const val ACTIVITY_REQUEST_ENABLE_BLUETOOTH = 243//启动蓝牙请求码

        const val ACTIVITY_REQUEST_CODE_KML_IMPORT = 242
    }

    private lateinit var fragments: ArrayList<Fragment>//fragments集合
    private lateinit var tabNames: List<String>//tab标题
    private var mLaunchIconClickCount = 0//点击启动项目wifiIcon 开启隐藏fragment
    private var altPopupWindow: AltPopupWindow? = null//飞行高度popup
    private lateinit var flySetupFragment: FlySetupFragment
    private lateinit var controllerFragment: ControlSetupFragment
    private lateinit var generalSetupFragment: GeneralSetupFragment
    private var mapView: MapView? = null//高德地图
    private var drawerContentAdapter: DrawerContentAdapter? = null//地图，仪表，控制界面
    private var warnMessages: ArrayList<DroneWarnText>? = null//警告信息
    private var debugDroneParameterFragment: DebugDroneParameterFragment? = null//调试fragment
    private var lastPosition: Map2D? = null//记录上次飞机位置
    private var flyPointInfoPopup: TaskPopupWindow? = null//显示公里标识覆盖物的Popup
    private var mWarnMessageListPopup: PopupWindow? = null//警告信息列表
    private var rvWarnMessages: RecyclerView? = null
    private var wayPointInfoAdapter: WayPointInfoAdapter? = null//显示航点列表数据
    private var missionWayPoint: MissionWayPoint? = null   //打开时显示的航点实体类
    private var missionFileListAdapter: MissionFileListAdapter? = null
    private var mFileListDialog: AlertDialog? = null
    private var isCreate: Boolean = false//判断是否初始化地图
    private var isDrawerOpen: Boolean = false//地图，仪表，控制界面是否显示
    private var mMagCalPopup: PopupWindow? = null//磁罗盘Popup
    private var mTvMagCalRemind: TextView? = null
    private var mMapTypePopup: PopupWindow? = null//地图类型Popup
    private var flyModePopup: PopupWindow? = null
    private var mGpsDetailPopup: PopupWindow? = null
    private var mCurrentPopupWindow: PopupWindow? = null
    private var mRemindMsgPopup: PopupWindow? = null
    private var mRemindPopupDispose: Disposable? = null
    private var tvLevelDivisor: TextView? = null
    private var tvLockType: TextView? = null
    private var tvRemind: TextView? = null
    private var tvSatelliteCount: TextView? = null
    private var tvVerticalDivisor: TextView? = null
    private var mSystemMessageAdapter: SystemMessageAdapter? = null
    private var mAutoFlyViewHolder: AutoFlyViewHolder? = null
    private var mBreakpointFlyImpl: BreakpointFlyImpl? = null
    private var mMissionTaskImpl: MissionTaskImpl? = null
    private var mDroneType: DroneType? = null
    private var index: Int = 0
    private var flightDistance: Float = 0f
    private var mFlyTotalDistance: Float = 0f
    private var mTime: Float = 0f
    private var startExitTime: Long = 0
    //蓝牙相关
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothPopupWindow: BluetoothListPopupWindow? = null
    private var mBtBroadcastReceiver: BtBroadcastReceiver? = null
    private var mConnectThread: BluetoothConnectThread? = null
    private var mConnectedThread: BluetoothConnectedManager? = null
    private var mCurrentBluetoothDevice: BluetoothDevice? = null
    private var isBluetoothConnected: Boolean = false
    private var isBluetoothSearching: Boolean = false
    //图传相关
    private var mFPVVideoClient: FPVVideoClient? = null
    private var mUSBMonitor: USBMonitor? = null
    private var mUsbDevice: UsbDevice? = null
    private var mUsbSerialConnection: UsbSerialConnection? = null
    private var mUsbSerialControl: UsbSerialControl? = null
    private var mSerialPortConnection: SerialPortConnection? = null
    private var mSerialPortControl: SerialPortControl? = null
    private var isVideoConnected: Boolean = false
    private var isVideoFront: Boolean = false
    //定位相关
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    //预设高度，默认20，单位m
    private var takeOffAltitude by MmcPreference("com.jalrivio.pro.config.take_off_altitude", 20)
    //预设最大高度，单位m
    private var flyMaxAltitude by MmcPreference("com.jalrivio.pro.config.max_fly_altitude", 500)

    private var mCalcErrorDialog: AlertDialog? = null//磁校准失败
    private var isTake0ffTest: Boolean = false//一键起飞是否需要自检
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
    private var mFlySpeed = 10//初始速度，默认10
    private var windowSize = IntArray(2)//屏幕宽高
    private var isFistInit = true//是否初始化过地图


    /**
     * The lookup is lazy because getSystemService needs the activity's context, which is not ready
     * while fields are initialised. The first use therefore has to come after onCreate has
     * started.
     */
    private val imm by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    //搜索到的蓝牙设备
    private val mBluetoothDevices by lazy { ArrayList<BluetoothDevice>() }

    //蓝牙串口服务UUID
    private val GENERAL_BLUETOOTH_UUID = "00001101-0000-1000-8000-00805F9B34FB"

    /**
     * This handler is bound to the main looper, so anything posted to it runs on the UI thread
     * whichever thread posts it. That matters for results from the Bluetooth, USB and video
     * callbacks.
     */
    private val mainHanlder = Handler(Looper.getMainLooper())

    private var mAirSpeedNoCalRemindDialog: MaterialDialog? = null//空速管传感器失效弹窗
    private var mTakePhotoShutterFd: AssetFileDescriptor? = null//拍照快门声AssetFileDescriptor
    private var mRecordVideoFd: AssetFileDescriptor? = null//开始录像AssetFileDescriptor
    private var mSoundPool: SoundPool? = null//声音播放池
    var mAmap: AMap? = null//高德地图
    private var takeOffCheckDialog: MaterialDialog? = null//起飞前提醒dialog
    private var takeOffCheckDialogDisposable: Disposable? = null
    /**
     * This is the starting number of the countdown shown in the pre-takeoff dialog. It is kept in
     * a field rather than a constant.
     */
    private var takeOffCheckDialogTotalTime: Int = 10
    private var isFirstConnectDrone = true

    private var mMainPresenter: MainContact.Presenter? = null//主界面接口
    var mapController: MapController? = null//地图处理相关

    /**
     * Order matters here. The layout must be set before initView, which works on its views.
     * Preferences and the cache directory are set up before the views and presenter that may read
     * them. Location and the map controller start only after the views exist.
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
        // The map controller gets mapView as it stands at this point, so anything that assigns
        // mapView has to run before this line. The saved state is passed on so the map can restore
        // itself after the activity is recreated.
        mapController = MapController(mapView, this)
        mapController?.onMapCreate(savedInstanceState)
        //播放提示音
        initRemindVoicePlayer()
    }

    /**
     * The options object is filled in first and handed to the client before startLocation, so the
     * first fix already uses high-accuracy mode and the 2000 ms interval, which means a result
     * about every 2 seconds. Fixes arrive through this activity's AMapLocationListener callback.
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
}
