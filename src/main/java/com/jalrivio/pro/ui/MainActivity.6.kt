package com.jalrivio.pro.ui

import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.DialogInterface
import android.graphics.Bitmap
import android.util.Log
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.data.fc.bluetooth.BluetoothConnectThread
import com.jalrivio.pro.data.fc.bluetooth.BluetoothConnectedManager
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.BluetoothListAdapter
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.BluetoothListPopupWindow
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.ToastUtils
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import java.io.FileOutputStream

// This file holds one part of the MainActivity class: Bluetooth connection handling,
// the take-off confirmation, saving a screenshot, and the parameter and zoom dialogs.
// Members used here but declared in other parts of the class:
//   fun updateDroneHomeRelatedUi(drone: Drone)
//   private val mBluetoothDevices: ArrayList<BluetoothDevice>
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

    companion object

    private var isBluetoothConnected = false
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mBluetoothPopupWindow: BluetoothListPopupWindow? = null
    private var mConnectThread: BluetoothConnectThread? = null
    private var mConnectedThread: BluetoothConnectedManager? = null
    private var mCurrentBluetoothDevice: BluetoothDevice? = null
    private var mapController: MapController? = null
    private val GENERAL_BLUETOOTH_UUID: String

    private fun takeOff() {
        if (!mDrone.mDroneState.isFlying) {
            // The safe calls can give null. The !! on the next line then throws, so a home
            // position must exist before take-off.
            val homePosition = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition
            // The home point still equals the map default, so no real home location was received yet
            if (homePosition!!.latitude == AMapImpl.defaultMap2D.latitude
                && homePosition.longitude == AMapImpl.defaultMap2D.longitude
            ) {
                ToastUtils.showShortToast(this, resources.getString(R.string.home_location_fail))
                return
            }
            // Take-off needs a confirmation. Only the positive button sends the command, through
            // TakeOffCallback.
            MaterialDialog.Builder(this)
                .content(getString(R.string.a_key_take_off_hint))
                .positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(TakeOffCallback(this)).show()
        } else {
            // While flying, the same button lands at the home position. The current GPS altitude
            // is sent with it.
            MaterialDialog.Builder(this)
                .content(getString(R.string.a_key_lan_hint))
                .positiveText(R.string.confirm).negativeText(R.string.cancel)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        val ds = MapUtils.gcj2WGSExactly(
                            mDrone.mDroneSensorParameter.droneGpsSensorParameter.homePosition.latitude,
                            mDrone.mDroneSensorParameter.droneGpsSensorParameter.homePosition.longitude
                        )
                        // MAVLink positions are sent as degrees times 1E7, so 30.5 becomes
                        // 305000000.0. Both values come from MapUtils.gcj2WGSExactly, not the raw
                        // home position.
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

    private fun saveScreenshotImage(imageFilePath: String, bitmap: Bitmap): String {
        val stream = FileOutputStream(imageFilePath)
        // JPEG at quality 90 out of 100. An existing file at the path is overwritten, and any
        // alpha is dropped.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        stream.flush()
        stream.close()
        return imageFilePath
    }

    private fun showBluetoothPopupWindow() {
        // The popup is built once. Later calls only show it again, so the listeners below are
        // attached a single time.
        if (mBluetoothPopupWindow != null) {
            // Gravity 1 is Gravity.CENTER_HORIZONTAL. The y offset of -42 lifts the popup 42 px.
            mBluetoothPopupWindow?.showAtLocation(findViewById<LinearLayout>(R.id.ll_connect), 1, 0, -42)
            return
        }
        val window = BluetoothListPopupWindow(this)
        window.height = resources.displayMetrics.heightPixels / 2
        // Half the screen width plus 100 px. A 2000 px wide screen gives 1100 px.
        window.width = resources.displayMetrics.widthPixels / 2 + 100
        mBluetoothPopupWindow = window
        mBluetoothPopupWindow?.setOnBluetoothItemClickListener(object : BluetoothListAdapter.OnItemClickListener {
            override fun onItemClick(bluetoothDevice: BluetoothDevice) {
                ToastUtils.showShortToast(this@MainActivity, bluetoothDevice.name.toString())
                mBluetoothPopupWindow?.dismiss()
                mCurrentBluetoothDevice = bluetoothDevice
                // Every device is connected with the same GENERAL_BLUETOOTH_UUID.
                startConnectDevice(mCurrentBluetoothDevice, GENERAL_BLUETOOTH_UUID)
            }
        })
        mBluetoothPopupWindow?.setOnRefreshListener(object : BluetoothListPopupWindow.OnRefreshListener {
            override fun onRefreshBluetoothList() {
                // The list is emptied before a new scan so that only devices found by this scan
                // are shown. A running scan is cancelled first so the scan restarts.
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
     * Does nothing beyond logging when the device or the adapter is null. Otherwise a new connect
     * thread is created and started on each call.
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

            override fun onConnSuccess(bluetoothSocket: BluetoothSocket?) {
                Log.w("MainActivity", "startConnectDevice-->\u8fde\u63a5\u6210\u529f")
                isBluetoothConnected = true
                // After connecting, the socket is handed to a manager tied to mDrone. The flag is
                // set before that manager starts.
                mConnectedThread = BluetoothConnectedManager(bluetoothSocket, mDrone)
                mConnectedThread?.start()
            }

            override fun onConnFailure(errorMsg: String) {
                LogUtil.e("MainActivity", "startConnectDevice-->$errorMsg")
                // A failed connect runs the same teardown as a manual disconnect.
                clearConnectedThread()
            }
        })
        mConnectThread?.start()
    }

    fun clearConnectedThread() {
        LogUtil.d("MainActivity", "clearConnectedThread-->\u5373\u5c06\u65ad\u5f00")
        isBluetoothConnected = false
        // The terminal close goes first, and cancel follows 20 ms later. The sleep blocks the
        // calling thread. When no connected manager exists yet, both calls do nothing.
        mConnectedThread?.terminalClose(mConnectThread)
        Thread.sleep(20L)
        mConnectedThread?.cancel()
        LogUtil.w("MainActivity", "clearConnectedThread-->\u6210\u529f\u65ad\u5f00\u8fde\u63a5")
    }

    private fun reloadFlyParams() {
        val mDroneHeartbeat = mDrone.mDroneHeartbeat
        // The dialog appears only when CURRENT_HEARTBEAT_STATUS is 4. In any other state, or with
        // no heartbeat, nothing happens.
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
            builder.setNegativeButton(resources.getString(R.string.cancel), ReloadFlyParamsCancelListener)
            builder.show()
        }
    }

    private fun showMapZoomIsSmallRemind() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.remind))
        // The current zoom is shown in brackets, e.g. "(12.0)". With no map controller it reads
        // "(null)".
        builder.setMessage("${resources.getString(R.string.map_zoom_small)}(${mapController?.currentZoom})")
        builder.setPositiveButton(resources.getString(R.string.confirm), object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                updateDroneHomeRelatedUi(mDrone)
            }
        })
        builder.setNegativeButton(resources?.getString(R.string.ignore), MapZoomIgnoreListener)
        val dialog = builder.create()
        // Back and outside taps cannot close this dialog. Only the two buttons end it.
        dialog.setCancelable(false)
        // Keep the dialog unfocusable while showing so it takes over the activity's system UI visibility
        dialog.window!!.setFlags(8, 8)
        dialog.show()
        dialog.window!!.decorView.systemUiVisibility = window.decorView.systemUiVisibility
        // The flag is cleared only after show and the visibility copy, so the dialog can take
        // focus again for its buttons.
        dialog.window!!.clearFlags(8)
    }

}
/**
 * A callback for the take-off dialog. It sends take-off using the drone's sysid for both id
 * arguments.
 */
private class TakeOffCallback(private val activity: MainActivity) : MaterialDialog.SingleButtonCallback {
    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
        val drone = activity.mDrone
        if (drone != null) {
            drone.sendData(MAVLinkMessageCreater.create_takeoff(drone.sysid, drone.sysid))
        }
    }
}
/**
 * AlertDialog buttons dismiss the dialog themselves, so cancelling needs no action here.
 */
private object ReloadFlyParamsCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
    }
}

private object MapZoomIgnoreListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
