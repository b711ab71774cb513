package com.jalrivio.pro.ui

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.SoundPool
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.fragment.ControlSetupFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.BluetoothListPopupWindow
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MmcPreference
import com.jalrivio.pro.utils.SysLogUtil
import com.jalrivio.pro.viewholder.AutoFlyViewHolder
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View,
    MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
    CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
    RadioGroup.OnCheckedChangeListener,
    USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate, FPVVideoClient.Delegate,
    SerialPortConnection.Delegate, AMapLocationListener {

    // Preference-backed stores for the settings exposed as properties below
    private val takeOffAltitudeDelegate: MmcPreference<Int>
    private val flyMaxAltitudeDelegate: MmcPreference<Int>
    private val flySpeedDelegate: MmcPreference<Int>
    private val flyAltitudeDelegate: MmcPreference<Int>
    private val flyFollowModeDelegate: MmcPreference<Int>
    private val landPointAutoAddModeDelegate: MmcPreference<Int>
    private val previewPictureSaveModeDelegate: MmcPreference<Int>
    private val mPlayVoiceDelegate: MmcPreference<Int>
    private val pushStreamModeDelegate: MmcPreference<Int>
    private val versionUpgradeDelegate: MmcPreference<String>
    private val reportDataDelegate: MmcPreference<Int>
    private val rcControlModeDelegate: MmcPreference<Int>
    private val mapTypeDelegate: MmcPreference<Int>
    private val deviceTypeDelegate: MmcPreference<Int>

    private var mapController: MapController? = null

    private var mTakePhotoShutterFd: AssetFileDescriptor? = null
    private var mSoundPool: SoundPool? = null

    override fun holderTakePhoto(drone: Drone) {
        val voiceId = mSoundPool?.load(mTakePhotoShutterFd, 1)
        // SoundPool loads asynchronously, so playback waits for the load callback instead of
        // following load() directly. Arguments to play are full left and right volume, priority 1,
        // no loop and normal rate.
        mSoundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
            // A status of 0 means the shutter sound loaded successfully
            if (status == 0) {
                voiceId?.let {
                    mSoundPool?.play(it, 1f, 1f, 1, 0, 1f)
                }
            }
        }
    }

    private var mAutoFlyViewHolder: AutoFlyViewHolder? = null

    override fun updateMavAck(ack: Int) {
        // Any ack value is treated as a lock success. Nothing happens while mAutoFlyViewHolder is
        // null.
        mAutoFlyViewHolder?.onLockSuccess()
    }

    override fun updateMountTypeRelatedUi(drone: Drone) {
    }

    override fun updateDroneFormMode(drone: Drone) {
        findViewById<TextView>(R.id.tv_form_mode).text = getDroneFormMode(drone.formMode)
        // Only form mode 3 uses the multi-rotor posture icons. Modes 1, 2, 4 and any unknown value
        // fall back to the fixed-wing icons.
        if (drone.formMode == 3) {
            findViewById<ImageView>(R.id.iv_roll).setImageResource(R.drawable.main_drone_multiple_roll_posture)
            findViewById<ImageView>(R.id.iv_pitch).setImageResource(R.drawable.main_drone_multiple_pitch_posture)
        } else {
            findViewById<ImageView>(R.id.iv_roll).setImageResource(R.drawable.main_drone_fixed_roll_posture)
            findViewById<ImageView>(R.id.iv_pitch).setImageResource(R.drawable.main_drone_fixed_pitch_posture_svg)
        }
    }

    override fun updateDroneCalInfo(drone: Drone) {
        // The safe call does not protect here. Reading an unassigned lateinit controllerFragment
        // still throws before the call is reached.
        controllerFragment?.updateDroneCalInfo(drone)

    }

    override fun updateMountStatusRelatedUi(drone: Drone) {
    }

    override fun updateRadarModuleRelatedUi(drone: Drone) {
    }

    override fun updateScaledPressureRelatedUi(drone: Drone) {
    }


    override fun addNoFlyZone() {
        val noFlyRadius = mDrone.mDroneFlyParameter.mNoFlyZoneParameter?.value?.toInt() ?: 0
        SysLogUtil.getInstance().wLog("MainActivity", "更新禁飞,radius: $noFlyRadius")
        if (mDrone.mDroneState.isElectricalMachineryLockOn) {
            // While isElectricalMachineryLockOn is true, the zone is centred on the home position;
            // otherwise it is centred on the drone's current position. A missing parameter or
            // value gives a radius of 0.
            mapController?.addNoFlyZone(noFlyRadius, mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition)
        } else {
            mapController?.addNoFlyZone(noFlyRadius, mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.dronePosition)
        }
    }


    override fun updateControlMode() {
        // controllerFragment is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        controllerFragment.updateControlMode()
    }

    override fun controlModeSetupResult() {
        controllerFragment.controlModeSetupResult()
    }

    private fun getDroneFormMode(formMode: Int): String {
        // Modes 1 and 2 share one label. Unknown modes show the literal "NoMode" rather than a
        // string resource.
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
     * Remind types 16 and 17 get their own colours. Every other type stays white.
     */
    private fun getRemindTextColor(remindType: Int): Int {
        var remindColor = R.color.white
        when (remindType) {
            16 -> remindColor = R.color.read
            17 -> remindColor = R.color.blue
        }
        return remindColor
    }


    inner class BtBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                // Each new discovery starts from an empty list, so devices from earlier scans
                // never carry over.
                mBluetoothDevices.clear()
                isBluetoothSearching = true
                LogUtil.d("Bluetooth", "开始搜索蓝牙设备...")

            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                isBluetoothSearching = false
                LogUtil.d("Bluetooth", "结束搜索蓝牙设备...")
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                device?.let { bluetoothDevice ->
                    LogUtil.d("Bluetooth", "name: ${bluetoothDevice.name}, address: ${bluetoothDevice.address}")
                    // Devices with a null or empty name are dropped. The return leaves onReceive,
                    // which is the last step of this branch. Found devices go to the popup window,
                    // not to mBluetoothDevices.
                    bluetoothDevice.name?.let { deviceName ->
                        if (deviceName.isEmpty()) {
                            return
                        }
                        mBluetoothPopupWindow?.addBluetoothDevice(bluetoothDevice)
                    }
                }
            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, the default of STATE_OFF sends the intent down the
                // turning-off path, which clears the connected thread.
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

    private var isBluetoothSearching = false
    /**
     * Created on the first discovery-started broadcast, or on the first other access, whichever
     * happens first.
     */
    private val mBluetoothDevices by lazy {
        ArrayList<BluetoothDevice>()
    }
    private var mBluetoothPopupWindow: BluetoothListPopupWindow? = null
    /**
     * Lazy, because getSystemService needs the activity to already be attached to its context.
     */
    private val imm: InputMethodManager by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
    private lateinit var controllerFragment: ControlSetupFragment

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

    override fun showDrawScanArea() {

    }


    /**
     * Each setting reads and writes through its MmcPreference, passing the property's own
     * reference, the same way a `by` delegate would receive it. The other settings below follow
     * the same pattern.
     */
    var takeOffAltitude: Int
        get() = takeOffAltitudeDelegate.getValue(this, ::takeOffAltitude)
        set(value) {
            takeOffAltitudeDelegate.setValue(this, ::takeOffAltitude, value)
        }

    var flyMaxAltitude: Int
        get() = flyMaxAltitudeDelegate.getValue(this, ::flyMaxAltitude)
        set(value) {
            flyMaxAltitudeDelegate.setValue(this, ::flyMaxAltitude, value)
        }

    var flySpeed: Int
        get() = flySpeedDelegate.getValue(this, ::flySpeed)
        set(value) {
            flySpeedDelegate.setValue(this, ::flySpeed, value)
        }

    var flyAltitude: Int
        get() = flyAltitudeDelegate.getValue(this, ::flyAltitude)
        set(value) {
            flyAltitudeDelegate.setValue(this, ::flyAltitude, value)
        }

    var flyFollowMode: Int
        get() = flyFollowModeDelegate.getValue(this, ::flyFollowMode)
        set(value) {
            flyFollowModeDelegate.setValue(this, ::flyFollowMode, value)
        }

    var landPointAutoAddMode: Int
        get() = landPointAutoAddModeDelegate.getValue(this, ::landPointAutoAddMode)
        set(value) {
            landPointAutoAddModeDelegate.setValue(this, ::landPointAutoAddMode, value)
        }

    var previewPictureSaveMode: Int
        get() = previewPictureSaveModeDelegate.getValue(this, ::previewPictureSaveMode)
        set(value) {
            previewPictureSaveModeDelegate.setValue(this, ::previewPictureSaveMode, value)
        }

    var mPlayVoice: Int
        get() = mPlayVoiceDelegate.getValue(this, ::mPlayVoice)
        set(value) {
            mPlayVoiceDelegate.setValue(this, ::mPlayVoice, value)
        }

    var pushStreamMode: Int
        get() = pushStreamModeDelegate.getValue(this, ::pushStreamMode)
        set(value) {
            pushStreamModeDelegate.setValue(this, ::pushStreamMode, value)
        }

    var versionUpgrade: String
        get() = versionUpgradeDelegate.getValue(this, ::versionUpgrade)
        set(value) {
            versionUpgradeDelegate.setValue(this, ::versionUpgrade, value)
        }

    var reportData: Int
        get() = reportDataDelegate.getValue(this, ::reportData)
        set(value) {
            reportDataDelegate.setValue(this, ::reportData, value)
        }

    var rcControlMode: Int
        get() = rcControlModeDelegate.getValue(this, ::rcControlMode)
        set(value) {
            rcControlModeDelegate.setValue(this, ::rcControlMode, value)
        }

    var mapType: Int
        get() = mapTypeDelegate.getValue(this, ::mapType)
        set(value) {
            mapTypeDelegate.setValue(this, ::mapType, value)
        }

    var deviceType: Int
        get() = deviceTypeDelegate.getValue(this, ::deviceType)
        set(value) {
            deviceTypeDelegate.setValue(this, ::deviceType, value)
        }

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

    companion object

}
