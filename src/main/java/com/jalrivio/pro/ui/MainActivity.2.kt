package com.jalrivio.pro.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetFileDescriptor
import android.hardware.usb.UsbDevice
import android.media.AudioManager
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.SysLogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.DeviceFilter
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.serial.SerialPortControl
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialControl
import com.galbedex.fpvlibrary.utils.BusinessUtils
import com.galbedex.fpvlibrary.video.FPVVideoClient
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import java.io.File
import java.text.SimpleDateFormat

class MainActivity : BaseActivity(),
    View.OnClickListener,
    MainContact.View,
    MapListener.DrawFlyPointListener,
    SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener,
    CompoundButton.OnCheckedChangeListener,
    ScanAreaListener,
    MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener,
    USBMonitor.OnDeviceConnectListener,
    UsbSerialConnection.Delegate,
    FPVVideoClient.Delegate,
    SerialPortConnection.Delegate,
    AMapLocationListener {

    private val TAG: String = "MainActivity"

    /**
     * Bound to the main looper; passed to the video surface for resetView and setVideoSize.
     */
    private val mainHanlder: Handler = Handler(Looper.getMainLooper())

    private var mapController: MapController? = null

    private var isVideoConnected: Boolean = false //视频是否已连接

    /** Bluetooth */
    private var mBluetoothAdapter: BluetoothAdapter? = null

    private var mBtBroadcastReceiver: BtBroadcastReceiver? = null

    /** 提示音相关*/
    private var mSoundPool: SoundPool? = null  //设置播放多个音频

    private var mTakePhotoShutterFd: AssetFileDescriptor? = null   //拍照音效

    private var mRecordVideoFd: AssetFileDescriptor? = null       //录像音效

    /** video */
    private var mUSBMonitor: USBMonitor? = null   //USB监视器

    private var mUsbSerialConnection: UsbSerialConnection? = null

    private var mUsbSerialControl: UsbSerialControl? = null

    private var mUsbDevice: UsbDevice? = null


    private var mFPVVideoClient: FPVVideoClient? = null

    // 视频连接 (H12)
    private var mSerialPortConnection: SerialPortConnection? = null

    private var mSerialPortControl: SerialPortControl? = null

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        if (amapLocation != null) {
            // errorCode 0 is a successful fix; on any other code the map location is left
            // unchanged and the error is logged. A null location is ignored.
            if (amapLocation.errorCode == 0) {
                val locationType = amapLocation.locationType
                val latitude = amapLocation.latitude
                val longitude = amapLocation.longitude
                val accuracy = amapLocation.accuracy
                // The formatted time is used only in the log line.
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(amapLocation.time)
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
        // The surface is initialised before either connection starts, so decoded frames have a
        // target.
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).init()

        // deviceType 0 selects the USB (H10) path; any other value selects the H12 serial port.
        if (AppConfig.deviceType == 0) {
            initUsb()
            LogUtil.d(TAG, "初始化H10视频相关")
        } else {
            initH12()
            LogUtil.d(TAG, "初始化H12视频相关")
        }

    }

    private fun initH12() {
        // Opens /dev/ttyHS0 at 4000000 baud; the flags value is 8 shl 10 = 8192.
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

        // The control is built even when openConnection threw, because the catch only logs.
        mSerialPortControl = SerialPortControl(mSerialPortConnection)

    }


    override fun onH264Received(bytes: ByteArray?, paySize: Int) {
        // Set on every packet; the hint is hidden on the UI thread and only when still visible.
        isVideoConnected = true
        runOnUiThread {
            if (findViewById<TextView>(R.id.tv_no_video_hint).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_no_video_hint).visibility = View.GONE
            }
        }

        if (bytes != null) {
            // The USB path passes 4 and paySize here, while the serial path passes only the buffer
            // and size.
            mFPVVideoClient?.received(bytes, 4, paySize)
            LogUtil.d(TAG, "解码视频数据...")
        }
    }


    override fun renderI420(frame: ByteArray?, width: Int, height: Int) {
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).renderI420(frame, width, height)
    }

    override fun resetView() {
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).resetView(mainHanlder)
    }

    override fun setVideoSize(picWidth: Int, picHeight: Int) {
        findViewById<GLHttpVideoSurface>(R.id.fPVVideoView).setVideoSize(picWidth, picHeight, mainHanlder)
    }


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

    override fun onAttach(device: UsbDevice?) {
        LogUtil.d(TAG, "onAttach...1")

        // Only one video device is held at a time: once mUsbDevice is set, any further attach is
        // ignored until disconnected() clears it.
        if (deviceHasConnected(device) || mUsbDevice != null) {
            LogUtil.d(TAG, "onAttach..return..1")
            return
        }

        runOnUiThread {
            try {
                if (device == null) {
                    val devList = mUSBMonitor!!.deviceList
                    // With no device given, permission is requested only when exactly one device
                    // is listed; with zero or several, nothing is requested.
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

    override fun onDettach(device: UsbDevice?) {
        LogUtil.d(TAG, "USB设备拔出...1")
        if (!BusinessUtils.deviceIsUartVideoDevice(device)) {
            LogUtil.d(TAG, "USB设备拔出...2")
            return
        }
        // A video device that was never the connected one rebuilds the whole USB stack. Delegates
        // are cleared before the references are dropped, so the old objects no longer call back
        // into this activity.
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
                    // The monitor is unregistered and destroyed before initUsb builds a fresh
                    // connection, client and monitor.
                    initUsb()
            }
            return
        }
        disconnected()
    }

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

        // Opening and recording the device happen under the activity lock.
        synchronized(this) {
            if (BusinessUtils.deviceIsUartVideoDevice(device)) {
                try {
                    // mUsbDevice is assigned only after openConnection returns, so a failed open
                    // leaves it null and a later attach can retry. If startPlayback throws,
                    // mUsbDevice stays set.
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


    override fun onDisconnect(device: UsbDevice?, ctrlBlock: USBMonitor.UsbControlBlock?) {
        if (!BusinessUtils.deviceIsUartVideoDevice(device)) return

        if (!deviceHasConnected(device)) return

        disconnected()

    }


    override fun onCancel() {
        LogUtil.d(TAG, "USB权限被限制， 不能播放视频.")
    }


    private fun disconnected() {
        try {
            LogUtil.d(TAG, "断开连接...disconnected")
            mUsbSerialConnection?.closeConnection()
            // Both the USB and serial connections are closed whatever path is active; each is
            // null-safe, so the unused one is skipped.
            mSerialPortConnection?.closeConnection()
            mFPVVideoClient?.stopPlayback()
            mUsbDevice = null
            isVideoConnected = false
            findViewById<TextView>(R.id.tv_no_video_hint).visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun deviceHasConnected(usbDevice: UsbDevice?): Boolean {
        // A null device never counts as connected, even while mUsbDevice is also null.
        val isHas = usbDevice != null && usbDevice == mUsbDevice
        LogUtil.d(TAG, "isHas: $isHas")
        return isHas
    }

    /**
     * Serial connection callback; playback starts once the port reports it is connected.
     */
    override fun connect() {
        SysLogUtil.getInstance().wLog(TAG, "视频串口连接成功.")
        mFPVVideoClient?.startPlayback()
    }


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
        // The receiver is registered before the adapter check, so it stays registered even on
        // devices without Bluetooth.
        initBtBroadcast()
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (mBluetoothAdapter == null) {
            ToastUtils.showShortToast(this, getString(R.string.bluetooth_no_support_hint))
            return
        }

        if (mBluetoothAdapter != null && !mBluetoothAdapter!!.isEnabled) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Asks the user to turn Bluetooth on; 243 is the request code the result comes back
            // with.
            startActivityForResult(enableIntent, 243)
        }
    }

    private fun initBtBroadcast() {
        mBtBroadcastReceiver = BtBroadcastReceiver()
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        registerReceiver(mBtBroadcastReceiver, intentFilter)
    }


    private fun initRemindVoicePlayer() {
        // Up to 5 sounds can play at once on the music stream.
        mSoundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        // If mDrone or its referenced object is gone, both descriptors stay null.
        mTakePhotoShutterFd = mDrone?.mWeakReference?.get()?.assets?.openFd("shutter.wav")
        mRecordVideoFd = mDrone?.mWeakReference?.get()?.assets?.openFd("record.wav")
    }


    /**
     * 创建日志文件目录
     */
    private fun initCacheDir() {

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

        // One file per day, named logcat_ plus the yyyyMMdd date plus .txt.
        val logFileName =
            AppConfig.DIR_PATH_SHELL + "logcat_" + SimpleDateFormat("yyyyMMdd").format(
                System.currentTimeMillis()
            ) + ".txt"

        val logShellFile = File(logFileName)

        val shellFile = File(AppConfig.DIR_PATH_SHELL)

        // When today's log file does not exist yet, every plain file in the shell directory is
        // deleted first, so earlier days' logs are dropped. Subdirectories are kept. listFiles is
        // null if the directory is missing or unreadable.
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

        this.catchLogcatLogWithShell(logFileName)

        // The log writer is started only when not already running, so repeated calls do not start
        // it twice.
        if (!SysLogUtil.getInstance().isAlive) {
            SysLogUtil.getInstance().start()
        }

    }


}
