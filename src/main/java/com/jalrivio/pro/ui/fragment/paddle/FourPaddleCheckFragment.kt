/*
 * Four-motor paddle check screen: it inflates the check layout and wires four wing buttons and two
 * wheels. On a click it checks the link and the safety switch, then sends a check command for the
 * tapped motor and spins that button. The base class's onActivityCreated fills the wheel arrays
 * before initView runs, so the wheels get their data. Wheel selections update shared base fields,
 * and both the command and the animation read those fields.
 */
package com.jalrivio.pro.ui.fragment.paddle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrivio.pro.R
import com.jalrivio.pro.ui.widget.WheelView
import com.jalrivio.pro.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_paddle_check.*

class FourPaddleCheckFragment : PaddleCheckBaseFragment() {


    companion object {
        var TAG = "FourPaddleCheckFragment"
        fun INSTANCE(): FourPaddleCheckFragment {
            return FourPaddleCheckFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_paddle_check, container, false)
        view.tag = TAG
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun initView() {
        bt_right_up_wing.setOnClickListener(this)
        // Each tag is the motor number sent in the command; even tags spin clockwise.
        bt_right_up_wing.tag = 1
        bt_right_down_wing.setOnClickListener(this)
        bt_right_down_wing.tag = 2
        bt_left_down_wing.setOnClickListener(this)
        bt_left_down_wing.tag = 3
        bt_left_up_wing.setOnClickListener(this)
        bt_left_up_wing.tag = 4

        setupWheelView(wv_throttle_threshold, mThresholdValue, object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                // A null item falls back to "9", which differs from the base default of "11".
                mCurrentSelectItemThresholdValue = item ?: "9"
            }
        })

        setupWheelView(wv_run_time, mTimeOfDuration, object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                mCurrentSelectItemTimeOfDuration = item ?: "1"
            }
        })
    }


    override fun onClick(v: View?) {
        //连接不正常时提示 Toast
        val heartbeat = mDrone?.mDroneHeartbeat
        // This only blocks when a heartbeat exists and its status is not 4; with no drone or no
        // heartbeat the click goes through.
        if (heartbeat != null && heartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
            ToastUtils.showLongToast(mCtx!!,
                    resources.getString(R.string.confirm_drone_connect_normal))
            return
        }
        //安全开关提示
        if (mDrone?.mDroneState?.isSafeSwitchOn == false) {
            ToastUtils.showLongToast(mCtx!!, getString(R.string.tips_safety_switch))
            return
        }
        //当用户滚动阈值和运行时间转轮时 赋值
        if (mCurrentSelectItemThresholdValue.isBlank()) {
            mCurrentSelectItemThresholdValue = wv_throttle_threshold.seletedItem
        }
        if (mCurrentSelectItemTimeOfDuration.isBlank()) {
            mCurrentSelectItemTimeOfDuration = wv_run_time.seletedItem
        }
        when (v?.id) {
            R.id.bt_right_up_wing, R.id.bt_right_down_wing, R.id.bt_left_down_wing, R.id.bt_left_up_wing -> {
                // Example: the right-down button has tag 2, so 2 % 2 == 0 and it spins clockwise.
                val clockwise = (v.tag as Int) % 2 == 0
                sendPaddleCheckCMD(v.tag as Int)
                startRunAnimation(clockwise, v)

            }
        }
    }
}
