package com.jalrivio.pro.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.impl.BreakpointFlyImpl
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.fragment.ControlSetupFragment
import com.jalrivio.pro.ui.fragment.GeneralSetupFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.viewholder.AutoFlyViewHolder
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import java.text.SimpleDateFormat

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View, MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
    ScanAreaListener, MissionDeleteTaskListener, USBMonitor.OnDeviceConnectListener,
    UsbSerialConnection.Delegate, FPVVideoClient.Delegate, SerialPortConnection.Delegate,
    AMapLocationListener, RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener {

    private var mMainPresenter: MainContact.Presenter? = null
    private var mapController: MapController? = null

    private var mMagCalPopup: PopupWindow? = null

    private var lastPosition: Map2D? = null
    private var flightDistance: Float = 0.0F

    private lateinit var controllerFragment: ControlSetupFragment
    private lateinit var generalSetupFragment: GeneralSetupFragment

    private var isTake0ffTest: Boolean = false

    private var mAutoFlyViewHolder: AutoFlyViewHolder? = null

    private var mBreakpointFlyImpl: BreakpointFlyImpl? = null


    /**
     * when drone heartbeat disconnect
     * reset UI
     */
    override fun updateDisConnectedRelatedUi(drone: Drone) {
        findViewById<TextView>(R.id.tv_connect_state).text = resources.getString(R.string.main_disconnect)
        mBreakpointFlyImpl?.checkFly = true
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
        // Resetting to this placeholder makes the next heartbeat's mode normally differ from the
        // shown text, so it is displayed, shown in a popup and spoken again after reconnecting.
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

        // Reset so parameter status from the lost link is not carried into the next connection.
        mDrone.mDroneFlyParameter.paramStatus = -1
    }

    override fun updateHeartbeatRelatedUi(drone: Drone) {
        generalSetupFragment.setDrone(drone)
        findViewById<TextView>(R.id.tv_drone_status).text = drone.mDroneState.getFlyingTextInfo(resources)
        findViewById<TextView>(R.id.tv_motor_state).text = drone.mDroneState.getElectricalMachineryLockStatusTextInfo(resources)

        mAutoFlyViewHolder?.fillView()

        //fly mode change
        val mode = findViewById<TextView>(R.id.tv_mode).text.toString()
        // The popup and speech fire only when the mode text changes, not on every heartbeat. A
        // null mode leaves the previous text in place.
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

        // The value is formatted as milliseconds, so 125000 shows 02:05, and minutes wrap after
        // 59:59. A zero time leaves the last shown value.
        if (flyTime > 0) {
            val sdf = SimpleDateFormat("mm:ss")
            findViewById<TextView>(R.id.tv_fly_time).text = sdf.format(flyTime)
        }
        // Clearing lastPosition here makes the next flight start its distance from home again.
        if (!mDrone.mDroneState.isFlying) {
            lastPosition = null
            flightDistance = 0.0F
        }
    }

    /**
     * update battery、calibration and safety switch UI
     */
    override fun updateSysStatusRelatedUi(drone: Drone) {

        val safety = drone.mDroneState.getSafeSwitchTextInfo(resources)

        // toInt truncates, so 25.9 counts as 25 and gets battery_1. Values below 0 or above 100
        // fall to battery_0.
        val batteryLevel = drone.mDroneBattery.mRemainBatteryQuantity.toInt()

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

        // Calibration status is pushed only when it is known. A null result leaves the fragment
        // showing its previous state.
        if (drone.isAccelNeedCal() != null) {
            controllerFragment.showAcclCurrentStatus(drone.isAccelNeedCal()!!)
        }

        if (drone.isMagNeedCal() != null) {
            controllerFragment.showMagCurrentStatus(drone.isMagNeedCal()!!)
        }

        // The take-off test runs once each time the safety switch turns open after being in any
        // other state. The flag starts false, so if the switch is already open at the first status
        // update, no test runs until it leaves and returns to open.
        if (safety == getString(R.string.main_safety_open)) {
            if (isTake0ffTest) {
                showTakeOffTest(drone)
                isTake0ffTest = false
            }
        } else {
            isTake0ffTest = true
        }
    }

    /**
     * update GNSSposition、altitude and so on UI
     */
    override fun updateGlobalPositionRelatedUi(drone: Drone) {
        findViewById<TextView>(R.id.tv_height).text = drone.mDroneSensorParameter.droneGpsSensorParameter.formatAltitude
        // This throws if mapController has not been set before the first position update.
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
        // Flight distance is tracked only while flying and is reset by the heartbeat when not. The
        // first fix seeds it with the straight home-to-drone distance, and each later fix adds the
        // segment from the previous fix. For example, 50 m from home, then moves of 10 m and 12 m,
        // shows 72 m.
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

            // This is stored after the distance is added, so the next update measures from this
            // fix.
            lastPosition = drone.mDroneSensorParameter.droneGpsSensorParameter.dronePosition

        }
    }

    /**
     * move the map to the home point
     */
    override fun updateDroneHomeRelatedUi(drone: Drone) {
        mapController?.moveToHomePosition(
            drone.mDroneSensorParameter.droneGpsSensorParameter.homePosition,
            true
        )

    }

}
