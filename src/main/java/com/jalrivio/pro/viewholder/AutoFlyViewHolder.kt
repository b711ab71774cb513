/*
 * Drives a drone's one-tap auto take-off panel, inflated here and shown or hidden from drone
 * state. Tapping tv_lock shows a slide lock only when the safety switch is on and the fly mode is
 * 196608 or 131072, and the slide lock hides itself again after a timeout. Completing the slide
 * sends a lock request and sets isOpenLock. A later onLockSuccess call uses that flag to send mode
 * 4, upload a guided take-off to AUTO_HEIGHT and poll altitude until it can send mode 196608.
 * fillView refreshes visibility and labels and is meant to be called repeatedly as state changes.
 */
package com.jalrivio.pro.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.view.SlideLockView

class AutoFlyViewHolder(
    context: Context,
    drone: Drone
) : View.OnClickListener,
    SlideLockView.OnLockListener {
    var context: Context = context
    var drone: Drone = drone
    /**
     * Inflated with no parent, so the caller must attach mView to a layout; init leaves it
     * INVISIBLE until fillView shows it.
     */
    val mView: View = View.inflate(context, R.layout.include_auto_fly_item, null)

    companion object {
        // Altitude checks subtract 0.2 from this, so any altitude above 2.8 counts as having
        // reached take-off height.
        private const val AUTO_HEIGHT = 3f
        private const val autoFly = true
    }

    init {
        mView.findViewById<TextView>(R.id.tv_lock).setOnClickListener(this)
        val slideLockView = mView.findViewById<View>(R.id.slideLockView) as SlideLockView
        slideLockView.setLockListener(this)
        mView.visibility = View.INVISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_lock -> {
                if (drone!!.mDroneState.isSafeSwitchOn) {
                    if (196608 == drone!!.mDroneState.mFlyMode || 131072 == drone!!.mDroneState.mFlyMode) {
                        mView.findViewById<SlideLockView>(R.id.slideLockView).visibility =
                            View.VISIBLE
                        startTime = System.currentTimeMillis()
                        // Removing the pending runnable before posting means repeated taps restart
                        // the 6-second window instead of stacking hide callbacks.
                        mView.findViewById<SlideLockView>(R.id.slideLockView)
                            .removeCallbacks(runnable)
                        mView.findViewById<SlideLockView>(R.id.slideLockView)
                            .postDelayed(runnable, 6000)
                    } else {
                        ToastUtils.showShort(R.string.toast_gps_mode)
                    }
                } else {
                    ToastUtils.showShort(R.string.safety_switch)
                }

            }
        }
    }

    fun fillView() {
        val newat = drone!!.mDroneState.isElectricalMachineryLockOn
        // APP_PARAM_INIT must not be -1, and the safety switch must be on, for the panel to be
        // shown at all.
        if (drone!!.mDroneState.isSafeSwitchOn && AppConfig.APP_PARAM_INIT != -1) {
            if (!newat) {
                // unLocked
                mView.visibility = View.VISIBLE
            } else {
                //locked
                if (drone!!.mDroneSensorParameter!!.droneGpsSensorParameter.altitude > AUTO_HEIGHT - 0.2)
                    // While locked and still at or below 2.8, visibility is left as it was rather
                    // than forced either way.
                    mView.visibility = View.INVISIBLE
            }
            mView.findViewById<SlideLockView>(R.id.slideLockView).setText(R.string.slide_lock_fly)
            mView.findViewById<TextView>(R.id.tv_lock).setText(if (newat) R.string.unlocked else R.string.lock)
        } else {
            mView.visibility = View.INVISIBLE
        }
    }

    private var startTime = 0L
    fun gone() {
        mView.visibility = View.INVISIBLE
    }

    override fun onOpenLockSuccess() {
        // The request is sent only when the motor lock is off, and isOpenLock records that it came
        // from this panel.
        if (!drone!!.mDroneState.isElectricalMachineryLockOn) {
            isOpenLock = true
            val msg_lock = MAVLinkMessageCreater.create_request_lock_msg_command_long(
                drone!!.getSysid(),
                drone!!.getCompid()
            )
            drone!!.sendData(msg_lock)
        }
        mView.findViewById<SlideLockView>(R.id.slideLockView).visibility = View.INVISIBLE
    }

    private var isOpenLock = false
    private var isUploadHeight = false
    /**
     * Acts only after onOpenLockSuccess set the flag, and always clears it, so one slide leads to
     * at most one take-off sequence.
     */
    fun onLockSuccess() {
        if (isOpenLock) {
            val msg = MAVLinkMessageCreater.create_msg_set_mode(
                drone!!.getSysid(),
                4
            )
            drone!!.sendData(msg)

            drone!!.missionWayPointManager.uploadGuideTakeOff(AUTO_HEIGHT)
            checkHeight()
        }
        isOpenLock = false
    }

    private var times: Int = 0

    // Checks the altitude once a second, up to 15 times, and switches mode once take-off height is reached
    private fun checkHeight() {
        // Example: if altitude never passes 2.8, checks run at about 1 s through 15 s, and on the
        // 15th check times is 15, so polling stops and times resets.
        times++
        mView.postDelayed({
            if (drone!!.mDroneSensorParameter!!.droneGpsSensorParameter.altitude > AUTO_HEIGHT - 0.2f) {
                // If the mode is no longer 4, polling stops without sending any mode change.
                if (drone!!.mDroneState.mFlyMode == 4) {
                    val msg = MAVLinkMessageCreater.create_msg_set_mode(
                        drone!!.getSysid(),
                        196608
                    )
                    drone!!.sendData(msg)
                    mView.visibility = View.INVISIBLE
                }
            } else if (times < 15) {
                checkHeight()
                return@postDelayed
            }
            // Reached after a check that passes the altitude test, or after the 15th failing
            // check, so the next checkHeight call counts from zero.
            times = 0

        }, 1000);
    }

    // Hides the slide lock again if it was not used within 6 seconds
    private val runnable = Runnable {
        // Uses startTime from the latest tap.
        if (System.currentTimeMillis() - startTime > 6000)
            mView.findViewById<SlideLockView>(R.id.slideLockView).visibility = View.INVISIBLE
    }
}
