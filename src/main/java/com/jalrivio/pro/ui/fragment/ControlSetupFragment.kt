/*
 * Runs a setup screen that starts mag and air speed calibration and switches the RC throttle side
 * for a Drone stored by setDrone. Each button checks the drone's heartbeat status against 4 and,
 * for calibration and mode changes, its isFlying flag, and shows a toast and returns when a check
 * fails. Calibration sends a MAVLink command and opens a popup, which updateDroneCalInfo later
 * reopens and updates while the drone reports calMode 2 or 5. A throttle-side change is confirmed
 * in a dialog, saved through AppConfig and sent as a byte frame with a checksum.
 * getCurrentRcControlMode re-sends its query every two seconds while AppConfig still reports -1,
 * and updateControlMode copies the saved mode onto the radio buttons.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.ui.widget.AirSpeedCalPopupWindow
import com.jalrivio.pro.ui.widget.MagCalPopupWindow
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.T10CrcUtil
import com.jalrivio.pro.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The fragment is the click listener for all five controls wired in initView, so every tap goes
 * through the single id switch in onClick.
 */
class ControlSetupFragment : BaseFragment(), View.OnClickListener {

    /**
     * showMagCalPopup replaces this with a new instance on each start click. The reference is kept
     * so updateDroneCalInfo can reshow the same popup and feed it data.
     */
    private var mMagCalPopupWindow: MagCalPopupWindow? = null
    private var mAirSpeedCalPopupWindow: AirSpeedCalPopupWindow? = null
    private var mRcCustom1ChannelPopupWindow: PopupWindow? = null
    /**
     * This is the pending hide timer from showSetupRs. Each new call disposes the old one, so only
     * the latest result text is hidden on schedule.
     */
    private var mResultDispose: Disposable? = null

    var isFirstReadControlMode = true

    // support-fragment 28 has no requireView()
    private fun requireView(): View = view!!

    companion object {

        /**
         * Besides tagging log lines, this is set as the tag of the inflated root view.
         */
        var TAG = "ControlSetupFragment"

        /**
         * 创建实例
         */
        fun INSTANCE(): ControlSetupFragment = ControlSetupFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_control_setup, container, false)
        view.tag = TAG
        return view
    }

    /**
     * Every handler reads mDrone through a safe call, so clicks do nothing at all until this has
     * been called.
     */
    override fun setDrone(drone: Drone) {
        mDrone = drone
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The listeners are bound here rather than in onCreateView because requireView needs the
        // view that onCreateView has already returned.
        initView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_mag_cal_start).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_adjust_rc_start).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_cal_air_speed_start).setOnClickListener(this)

        // 遥控器设置
        requireView().findViewById<RadioButton>(R.id.rb_throttle_left).setOnClickListener(this)
        requireView().findViewById<RadioButton>(R.id.rb_throttle_right).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // 磁力校准
            R.id.tv_mag_cal_start -> {
                mDrone?.let {
                    // Any heartbeat status other than 4 is treated as disconnected, as the
                    // drone_not_connect toast shows. The same test guards every branch below and
                    // the mode query.
                    if (it.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_not_connect))
                        return
                    }

                    if (it.mDroneState.isFlying) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.cal_fail_drone_is_flying))
                        return
                    }
                    // The command is sent before the popup opens, so the popup starts while the
                    // drone is already calibrating.
                    it.sendData(MAVLinkMessageCreater.create_mag_cal_command(it.sysid, it.compid))
                    showMagCalPopup()
                }
            }

            // 遥控
            R.id.tv_adjust_rc_start -> {
                // This branch only reacts when the drone is disconnected, by showing a toast and
                // clearing the left button. When connected it sends nothing.
                mDrone?.let {
                    if (it.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_not_connect))
                        (requireView().findViewById<RadioButton>(R.id.rb_throttle_left)).isChecked = false
                    }
                }
            }

            // 空速计校准
            R.id.tv_cal_air_speed_start -> {
                mDrone?.let {
                    if (it.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_not_connect))
                        return
                    }

                    if(it.mDroneState.isFlying) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.cal_fail_drone_is_flying
                        ))
                        return
                    }

                    it.sendData(MAVLinkMessageCreater.create_air_speed_cal_command(it.sysid, it.compid))
                    showAirSpeedCalPopup()
                }
            }

            // 左手油门
            R.id.rb_throttle_left -> {
                // When disconnected, both throttle buttons are cleared, so neither side appears
                // selected.
                mDrone?.let {
                    if (it.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_not_connect))
                        (requireView().findViewById<RadioButton>(R.id.rb_throttle_right)).isChecked = false
                        (requireView().findViewById<RadioButton>(R.id.rb_throttle_left)).isChecked = false
                        return
                    }

                    // The click has already checked this button, so the buttons are set back to
                    // the mode in use before returning without sending anything.
                    if(it.mDroneState.isFlying) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_is_flying
                        ))
                        updateControlMode()
                        return
                    }

                    // The saved mode changes only on confirm. Cancel checks the right button
                    // again, which assumes right was the side in use before this click.
                    MaterialDialog.Builder(mCtx)
                            .title(R.string.bluetooth_dialog_hint)
                            .content(getString(R.string.control_mode_switch_hint))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive { dialog: MaterialDialog, _: DialogAction ->
                                dialog.dismiss()
                                LogUtil.d(TAG, "切换为美国手")
                                // The mode is stored before the frame is sent, so getRcControlMode
                                // already returns 0 even if the drone never answers.
                                AppConfig.setRcControlMode(0) // 1 日本手 0 为美国手
                                // 校验值只按前 19 个字节计算
                                val controlModeMsg = byteArrayOf(0x66, 0x65, 0x6E, 0x67, 0x79, 0x69, 0x6E, 0x67, 0x64, 0x69, 0x61, 0x6E, 0x7A, 0x69, 0x3A, 0xA9.toByte(), 0x02, 0x01, 0x00)
                                // This is the 19 bytes of controlModeMsg with one byte appended
                                // from T10CrcUtil.crc_check over them. The two arrays must stay
                                // byte for byte identical, or the checksum will not match the
                                // bytes sent.
                                val controlModeMsgWithXOR = byteArrayOf(0x66, 0x65, 0x6E, 0x67, 0x79, 0x69, 0x6E, 0x67, 0x64, 0x69, 0x61, 0x6E, 0x7A, 0x69, 0x3A, 0xA9.toByte(), 0x02, 0x01, 0x00, T10CrcUtil.crc_check(controlModeMsg).toByte())
                                mDrone?.sendData(controlModeMsgWithXOR)
                            }
                            .onNegative { dialog: MaterialDialog, _: DialogAction ->
                                dialog.dismiss()
                                (requireView().findViewById<RadioButton>(R.id.rb_throttle_right)).isChecked = true
                                (requireView().findViewById<RadioButton>(R.id.rb_throttle_left)).isChecked = false
                            }.show()
                }
            }

            // 右手油门
            R.id.rb_throttle_right -> {
                mDrone?.let {
                    if (it.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_not_connect))
                        (requireView().findViewById<RadioButton>(R.id.rb_throttle_left)).isChecked = false
                        (requireView().findViewById<RadioButton>(R.id.rb_throttle_right)).isChecked = false
                        return
                    }

                    if(it.mDroneState.isFlying) {
                        ToastUtils.showShortToast(mCtx, mCtx.getString(R.string.drone_is_flying
                        ))
                        updateControlMode()
                        return
                    }

                    MaterialDialog.Builder(mCtx)
                            .title(R.string.bluetooth_dialog_hint)
                            .content(getString(R.string.control_mode_switch_hint))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive { dialog: MaterialDialog, _: DialogAction ->
                                dialog.dismiss()
                                LogUtil.d(TAG, "切换为日本手")
                                AppConfig.setRcControlMode(1)
                                // This frame differs from the left-hand one only in its last two
                                // data bytes, 0x00 and 0x01 instead of 0x01 and 0x00.
                                val controlModeMsg = byteArrayOf(0x66, 0x65, 0x6E, 0x67, 0x79, 0x69, 0x6E, 0x67, 0x64, 0x69, 0x61, 0x6E, 0x7A, 0x69, 0x3A, 0xA9.toByte(), 0x02, 0x00, 0x01)

                                val controlModeMsgWithXOR = byteArrayOf(0x66, 0x65, 0x6E, 0x67, 0x79, 0x69, 0x6E, 0x67, 0x64, 0x69, 0x61, 0x6E, 0x7A, 0x69, 0x3A, 0xA9.toByte(), 0x02, 0x00, 0x01, T10CrcUtil.crc_check(controlModeMsg).toByte())
                                mDrone?.sendData(controlModeMsgWithXOR)

                                // 30 ms after sending, the mode query is issued again from an IO
                                // thread. Its two-second check still runs on the main thread
                                // because of observeOn.
                                Observable.timer(30, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe { getCurrentRcControlMode()}
                            }
                            .onNegative { dialog: MaterialDialog, _: DialogAction ->
                                dialog.dismiss()
                                (requireView().findViewById<RadioButton>(R.id.rb_throttle_left)).isChecked = true
                                (requireView().findViewById<RadioButton>(R.id.rb_throttle_right)).isChecked = false
                            }.show()
                }
            }

        }
    }

    /**
     * The popup is built with asserted non-null context and drone and centred on the screen. Any
     * earlier instance is dropped without being dismissed here.
     */
    private fun showMagCalPopup() {
        mMagCalPopupWindow = MagCalPopupWindow(mCtx!!, mDrone!!)
        mMagCalPopupWindow?.let { it.showAtLocation(requireView().findViewById<TextView>(R.id.tv_mag_cal_start), Gravity.CENTER, 0, 0) }
    }

    private fun showAirSpeedCalPopup() {
        mAirSpeedCalPopupWindow = AirSpeedCalPopupWindow(mCtx!!, mDrone!!)
        mAirSpeedCalPopupWindow?.let { it.showAtLocation(requireView().findViewById<TextView>(R.id.tv_cal_air_speed_start), Gravity.CENTER, 0, 0) }
    }

    fun hideRcCustom1ChannelPopup() {
        // This only dismisses the popup, if one exists; the reference stays set afterwards.
        mRcCustom1ChannelPopupWindow?.dismiss()
    }

    private var isCalibrationAAS = false
    fun showAASCalibrationRemind(drone: Drone) {
        // Clearing the flag and restoring the button label to the generic calibration text puts
        // this row back in its idle state.
        isCalibrationAAS = false
        requireView().findViewById<TextView>(R.id.tv_adjust_as_start).text =  mCtx?.resources?.getString(R.string.calibration)
    }

    /**
     * The null starting value means nothing has been shown yet, so the first call always writes
     * the text. For example, showAcclCurrentStatus(true) then showAcclCurrentStatus(true) writes
     * once, and a later false writes again.
     */
    private var isCalAccl: Boolean? = null
    fun showAcclCurrentStatus(isCal: Boolean) {
        if (isCalAccl == isCal) {
            return
        }

        // A true argument shows the accl_not_cal text and false shows already_cal.
        if (isCal) {
            requireView().findViewById<TextView>(R.id.tv_adjust_as_remind).text =  "(${mCtx?.resources?.getString(R.string.accl_not_cal)})"
        } else {
            requireView().findViewById<TextView>(R.id.tv_adjust_as_remind).text =  "(${mCtx?.resources?.getString(R.string.already_cal)})"
        }

        isCalAccl = isCal
    }

    /**
     * Same tri-state guard as isCalAccl, applied to the mag calibration remind text.
     */
    private var isCalMag: Boolean? = null
    fun showMagCurrentStatus(isCal: Boolean) {
        if (isCalMag == isCal) {
            return
        }

        if (isCal) {
            requireView().findViewById<TextView>(R.id.tv_adjust_mag_remind).text =  "(${mCtx?.resources?.getString(R.string.mag_not_cal)})"
        } else {
            requireView().findViewById<TextView>(R.id.tv_adjust_mag_remind).text =  "(${mCtx?.resources?.getString(R.string.already_cal)})"
        }

        isCalMag = isCal
    }

    fun updateDroneCalInfo(drone: Drone) {
        // Only calMode 2 and 5 are handled; any other value leaves both popups untouched.
        when (drone.calMode) {

            // 指南针校准
            2 -> {
                // A missing popup is created and shown, and one the user dismissed is shown again.
                // Either way the new drone data reaches a visible popup.
                if (mMagCalPopupWindow == null) {
                    showMagCalPopup()
                }
                if (mMagCalPopupWindow?.isShowing == false) {
                    mMagCalPopupWindow?.let { it.showAtLocation(requireView().findViewById<TextView>(R.id.tv_mag_cal_start), Gravity.CENTER, 0, 0) }
                }
                mMagCalPopupWindow?.updateMagCalInfo(drone)
            }

            // 空速计校准
            5 -> {
                if (mAirSpeedCalPopupWindow == null) {
                    showAirSpeedCalPopup()
                }
                if (mAirSpeedCalPopupWindow?.isShowing == false) {
                    mAirSpeedCalPopupWindow?.let { it.showAtLocation(requireView().findViewById<TextView>(R.id.tv_cal_air_speed_start), Gravity.CENTER, 0, 0) }
                }
                mAirSpeedCalPopupWindow?.updateAirSpeed(drone)
            }
        }
    }

    private fun showSetupRs(str: String, tv: TextView?) {
        tv?.visibility = View.VISIBLE
        tv?.text = str
        mResultDispose?.dispose()
        // The interval disposes itself on its first tick, so it acts as a single hide two seconds
        // after the text appears. The text uses INVISIBLE, so the layout keeps its space.
        mResultDispose = Observable.interval(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mResultDispose?.dispose()
                    tv?.visibility = View.INVISIBLE
                }
    }

    private var controlModeDisposable: Disposable? = null

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "发送获取遥控控制模式指令")

        // The mode is queried on every resume, so the buttons can catch up with a change made
        // while the screen was hidden.
        getCurrentRcControlMode()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the poll here prevents the timer from calling requireView after the view is
        // gone.
        controlModeDisposable?.dispose()
    }

    /**
     * 获取当前遥控控制模式
     */
    fun getCurrentRcControlMode() {

        mDrone?.let {
            // When disconnected, the poll ends silently; the next resume or confirmed change
            // starts it again.
            if (it.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
                return
            }

            // Unlike the mode-change frames, this 20-byte query has its final byte written in the
            // array instead of computed by crc_check.
            val controlModeMsg = byteArrayOf(0x66, 0x65, 0x6E, 0x67, 0x79, 0x69, 0x6E, 0x67, 0x64, 0x69, 0x61, 0x6E, 0x7A, 0x69, 0x3A, 0xA9.toByte(), 0x02, 0x52, 0x01, 0xC0.toByte())

            mDrone?.sendData(controlModeMsg)

            // Only one poll runs: a resume or a confirmed change while one waits replaces it.
            controlModeDisposable?.dispose()
            controlModeDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // AppConfig reporting -1 means no mode is known yet, so the query repeats.
                        // For example, with no reply, queries go out at 0 s, 2 s, 4 s and so on
                        // until a value of 0 or 1 is saved or the drone disconnects.
                        if (AppConfig.getRcControlMode() == -1) {
                            LogUtil.d(TAG, "模式获取未成功， 再次获取！")

                            getCurrentRcControlMode()
                        } else {
                            controlModeDisposable?.dispose()
                            LogUtil.d(TAG, "取消获取控制模式定时器")
                        }
                    }
        }
    }

    /**
     * 更新控制模式
     */
    fun updateControlMode() {
        Log.d(TAG, "更新控制模式, controlMode: ${AppConfig.getRcControlMode()}")

        // Mode 0 checks the left button, and every other value, including -1, checks the right
        // one. Only one button is set to true here; the other is not cleared.
        if (AppConfig.getRcControlMode() == 0) {
            (requireView().findViewById<RadioButton>(R.id.rb_throttle_left)).isChecked = true
        } else {
            (requireView().findViewById<RadioButton>(R.id.rb_throttle_right)).isChecked = true
        }
    }

    /**
     * Whenever a mode change is reported as successful, the mode is read again so the saved value
     * follows the drone.
     */
    fun controlModeSetupResult() {
        Log.d(TAG, "控制模式修改成功")
        getCurrentRcControlMode()
    }


}
