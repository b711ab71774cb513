package com.jalrivio.pro.ui

import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.KeyboardUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseActivity
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.map.MapController
import com.jalrivio.pro.map.MapListener
import com.jalrivio.pro.ui.listener.MissionDeleteTaskListener
import com.jalrivio.pro.ui.listener.ScanAreaListener
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.ToastUtils
import com.jalrivio.pro.view.NumberEditText
import com.galbedex.android.usbserial.USBMonitor
import com.galbedex.fpvlibrary.serial.SerialPortConnection
import com.galbedex.fpvlibrary.serial.SerialPortControl
import com.galbedex.fpvlibrary.usbserial.UsbSerialConnection
import com.galbedex.fpvlibrary.usbserial.UsbSerialControl
import com.galbedex.fpvlibrary.video.FPVVideoClient

class MainActivity : BaseActivity(), View.OnClickListener,
    MainContact.View, MapListener.DrawFlyPointListener, SeekBar.OnSeekBarChangeListener,
    TextView.OnEditorActionListener,  CompoundButton.OnCheckedChangeListener, ScanAreaListener,
    MissionDeleteTaskListener, RadioGroup.OnCheckedChangeListener, USBMonitor.OnDeviceConnectListener,
    UsbSerialConnection.Delegate, FPVVideoClient.Delegate, SerialPortConnection.Delegate, AMapLocationListener {
    private var mapController: MapController? = null
    private var missionWayPoint: MissionWayPoint? = null
    private var mFlySpeed = 0
    private var mFlyTotalDistance = 0f
    private var mTime = 0f
    private var mSerialPortControl: SerialPortControl? = null
    private var mUsbSerialControl: UsbSerialControl? = null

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
                // The total is recomputed with the new speed only after a distance has been set;
                // while it is 0 nothing is recomputed.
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
            R.id.sb_brightness -> {
                // setCSC takes all four picture values at once, so the unchanged three are read
                // back from their own seek bars on every change. Both controls are called and
                // whichever one is null is skipped.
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
        // This runs after every seek bar here, the picture ones included, so the selected waypoint
        // is pushed to the map each time.
        missionWayPoint?.let {
            mapController?.setupSelectedWayPointParam(it)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // 如果视图不显示，那么他不会处理事件的
        if (findViewById<FrameLayout>(R.id.fl_draw_waypoint).visibility == View.GONE) {
            return false
        }
        // Only the Done action is handled; any other action is left to the default handling.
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
        // Text that does not parse as an Int, such as "12.5", a value beyond the Int range, or
        // "null" from a null view, leaves number at 0. That 0 is then applied like any typed
        // value.
        var number = 0
        try {
            number = text.toInt()
        } catch (e: Exception) {
        }
        // Applies the value to the seek bar; above the limit it is clamped, a toast is shown and false is returned
        val result = { content: Int, limit: Int, seekBar: SeekBar ->
            val result = if (content > limit) {
                seekBar.progress = limit
                // The toast shows the typed number, not the limit. For example, typing 600 against
                // a limit of 500 moves the bar to 500 and shows "(600)".
                ToastUtils.showShortToast(this,
                    resources?.getString(R.string.fly_setup_out_range) + "($number)")
                false
            } else {
                seekBar.progress = content
                true
            }
            result
        }
        when (viewId) {
            R.id.ed_altitude -> {
                val value =
                    result(number, AppConfig.MAX_FLY_ALTITUDE, findViewById<SeekBar>(R.id.seekbar_altitude))
                // The waypoint and AppConfig are only updated when the value was within the limit.
                // After a clamp they keep their previous value, even though the seek bar shows the
                // limit.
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
                // Both ends are inclusive, so 0 and 360 are both accepted. The value is stored as
                // a string.
                if (number in 0..360) {
                    missionWayPoint?.yaw = "$number"
                    AppConfig.DRAW_WAY_POINT_YAW = "$number"
                } else {
                    ToastUtils.showShortToast(this, resources.getString(R.string.setup_error))
                    // An out-of-range value returns here before the waypoint is pushed to the map
                    // and before the status UI is hidden.
                    return false
                }
            }
            R.id.ed_pitch -> {
                // Both ends are inclusive, so -90 and 20 are both accepted.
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
        // Always returns false, so the system still runs its own handling of the action.
        return false
    }

    /**
     * 这里主要是切换图标的旋转
     */
    private fun rotateIvSwitchAngle(angle: Float) {
        // The null check covers layouts that have no iv_switch, so the animation is then skipped.
        if(findViewById<ImageView>(R.id.iv_switch) != null){
            val animator: ObjectAnimator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_switch), "rotation", angle)
            animator.duration = 100
            animator.start()
        }
    }

    private fun showLlRightContentView() {
        // The icon only rotates when the view was actually hidden. Repeated calls while it is
        // visible do nothing.
        if (findViewById<LinearLayout>(R.id.ll_right_content_view)?.visibility == View.GONE){
            findViewById<LinearLayout>(R.id.ll_right_content_view)?.visibility = View.VISIBLE
            rotateIvSwitchAngle(180f)
        }
    }

}
