package com.jalrivio.pro.ui

import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.location.AMapLocationListener
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.adapter.DrawerContentAdapter
import com.jalrivio.pro.ui.fragment.FlySetupFragment
import com.jalrivio.pro.ui.fragment.paddle.EightPaddleCheckFragment
import com.jalrivio.pro.ui.fragment.paddle.FourPaddleCheckFragment
import com.jalrivio.pro.ui.fragment.paddle.PaddleCheckBaseFragment
import com.jalrivio.pro.ui.fragment.paddle.SixPaddleCheckFragment
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.ui.widget.CustomViewPager
import com.jalrivio.pro.ui.widget.ParameterLoadProgressView
import com.jalrivio.pro.utils.LogUtil
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.video.FPVVideoClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.find
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class MainActivity : BaseActivity(), View.OnClickListener, MainContact.View,
        MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener, TextView.OnEditorActionListener,
        CompoundButton.OnCheckedChangeListener, ScanAreaListener, MissionDeleteTaskListener,
        RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener, UsbSerialConnection.Delegate,
        FPVVideoClient.Delegate, SerialPortConnection.Delegate,
        AMapLocationListener {

    private lateinit var drawerContentAdapter: DrawerContentAdapter
    private lateinit var flySetupFragment: FlySetupFragment
    private lateinit var fragments: ArrayList<Fragment>
    private var isDrawerOpen = false
    private var isPowerTips = false
    private var isTake0ffTest = false
    private var mAirSpeedNoCalRemindDialog: MaterialDialog? = null
    private var mGpsDetailPopup: PopupWindow? = null
    private var mPaddleCheckFragment: PaddleCheckBaseFragment? = null
    private lateinit var tabNames: MutableList<String>
    private var isFirstConnectDrone = false

    override fun updateGpsRawRelatedUi(drone: Drone) {
        find<TextView>(R.id.tv_gps_count1).text =
                drone.mDroneSensorParameter.droneGpsSensorParameter.satelliteCount.toString() + ""

        find<TextView>(R.id.tv_divisor).text =
                drone.mDroneSensorParameter.droneGpsSensorParameter.mLevelDivisor.toString() + ""
        // The GPS detail popup is refreshed only while it is visible.
        if (mGpsDetailPopup != null && mGpsDetailPopup!!.isShowing()) {
            setGpsPopupUiData()
        }
    }

    override fun updateVfrHudRelatedUi(drone: Drone) {

        find<TextView>(R.id.bottom_menu_tv_air_speed).text =
                drone.mDroneSensorParameter.formatAirSpeed
        find<TextView>(R.id.bottom_menu_tv_ground_speed).text =
                drone.mDroneSensorParameter.formatGroundSpeed
        // 电调密码锁开启时，不弹出空速校准提醒
        if (drone.mDroneState.isElectricalMachineryLockOn) {
            // The speed labels above are still refreshed before this early return. Only the
            // reminder is skipped.
            return
        }
        // Both bounds are exclusive, so an air speed of exactly 5 or -5 raises no reminder.
        if (drone.mDroneSensorParameter.airSpeed > 5 || drone.mDroneSensorParameter.airSpeed < -5) {// 空速超出±5时提醒进行校准
            // The dialog is built once and then reused. It is shown again only when it is hidden
            // and the drawer is closed, so it never stacks or covers the open drawer.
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
                mAirSpeedNoCalRemindDialog!!.show()
            }
        }
    }

    private var takeOffCheckDialog: MaterialDialog? = null
    private var takeOffCheckDialogTotalTime = 10
    private var takeOffCheckDialogDisposable: Disposable? = null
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
        // Any earlier timer is disposed first. Two live intervals would both decrement the shared
        // counter, making the countdown run twice as fast.
        takeOffCheckDialogDisposable?.dispose()
        takeOffCheckDialogDisposable = Observable
                .interval(1000, 1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The counter is shared by every showing of this dialog, so each close path
                    // resets it to 10. Otherwise the next dialog would start from whatever count
                    // was left.
                    takeOffCheckDialogTotalTime--
                    if (takeOffCheckDialogTotalTime == 0) {
                        // This is the only automatic close. After 10 ticks of one second, the
                        // dialog dismisses itself and stops its own timer.
                        takeOffCheckDialog?.dismiss()
                        takeOffCheckDialogTotalTime = 10
                        tvTime?.visibility = View.GONE
                        tvKnow?.alpha = 1f
                        tvKnow?.isClickable = true
                        takeOffCheckDialogDisposable?.dispose()
                    }
                    // This runs after the zero check, so the label shows the value after this
                    // tick, for example "(9s)" one second after opening.
                    tvTime?.text = "(" + takeOffCheckDialogTotalTime + "s)"
                }
    }

    // 横滚角 云台俯仰角
    override fun updateAttitudeRelatedUi(drone: Drone) {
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
        // This reads mDrone rather than the drone parameter, so it requires mDrone to be non-null.
        if (mDrone!!.formMode == 3) {
            find<TextView>(R.id.tv_pitch).text =
                "Pitch:${drone.mDroneSensorParameter.formatPitch}"
            find<ImageView>(R.id.iv_pitch).rotation = -pitch
        } else {
            // 其他模式下俯仰角加 90° 后显示
            find<TextView>(R.id.tv_pitch).text =
                "Pitch:${String.format(Locale.US, "%2.1f °", (pitch + 90))}"
            // Outside mode 3, the pitch is shifted by 90° for display. For example, a pitch of -90
            // shows "Pitch: 0.0 °" and leaves the image unrotated. The image turns opposite to the
            // angle.
            find<ImageView>(R.id.iv_pitch).rotation = -(pitch + 90)
        }
    }

    override fun updateParamLoadStartRelatedUi(drone: Drone) {
        // The bar's maximum is the size of the list still to be loaded, not mTotalParameterCount.
        // The two can differ.
        find<ParameterLoadProgressView>(R.id.plp_progress)
                .setMaxProgressValue(drone.mDroneFlyParameter.mNeedLoadParamList.size)
        // Both flags stay false while parameters load and turn true only on completion.
        isTake0ffTest = false
        isPowerTips = false
        LogUtil.d(
            "MainActivity",
            "参数加载开始...maxCount=${drone.mDroneFlyParameter.mTotalParameterCount.toFloat()}"
        )
    }

    override fun updateParamProgressView(drone: Drone) {
        find<ParameterLoadProgressView>(R.id.plp_progress)
                .setParameterLoadProgress(drone.mDroneFlyParameter.mParamIndex)
        LogUtil.d(
            "MainActivity",
            "参数加载进度...currentProgress=${drone.mDroneFlyParameter.mParamIndex}"
        )
    }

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
        // This parses mDrone, not the drone passed to this method.
        flySetupFragment.parseDroneFlyParam(mDrone)
        isTake0ffTest = true
        isPowerTips = true
        // The flag is cleared after showing, so the check dialog appears once per time the flag is
        // set, not on every reload.
        if (isFirstConnectDrone) {
            showTakeOffCheckDialog()
            isFirstConnectDrone = false
        }
    }

    /* 添加出厂校准的tab
* */
    private fun addPaddleCheckFragment2Tab() {
        // The fragment is created once and reused. Only its drone reference is refreshed on later
        // calls.
        if (mPaddleCheckFragment == null) {
            mPaddleCheckFragment = getPaddleCheckFragment(mDrone!!.droneType)
        }
        mPaddleCheckFragment?.setDrone(mDrone)

        // 机型有对应的出厂校准界面时，添加到抽屉的tab中
        mPaddleCheckFragment?.run {
            // Each call appends one fragment together with its tab name, keeping the two lists the
            // same length and order.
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
        // Any drone type other than 2, 13 or 14 yields null, so no factory-calibration tab is
        // added.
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

}
