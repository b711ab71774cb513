/*
 * Six-motor paddle check screen in the six-x wing layout: it wires six paddle images and two
 * wheels. On a click it checks the link and the safety switch, sends a check command for that
 * motor and spins the image. It relies on the base class loading the wheel arrays in
 * onActivityCreated before initView runs. The command and the animation both read the shared
 * selection fields.
 */
package com.jalrivio.pro.ui.fragment.paddle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalrivio.pro.R
import com.jalrivio.pro.ui.widget.WheelView
import com.jalrivio.pro.utils.ToastUtils
import kotlinx.android.synthetic.main.wing_detection_include_six_x.*

class SixPaddleCheckFragment : PaddleCheckBaseFragment() {
    companion object {
        var TAG = "SixPaddleCheckFragment"
        fun INSTANCE(): SixPaddleCheckFragment {
            return SixPaddleCheckFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val sixxId = R.layout.wing_detection_include_six_x
        val view = inflater.inflate(sixxId, container, false)
        view.tag = TAG
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun initView() {
        iv_paddle1.setOnClickListener(this)
        // Tags are motor numbers: paddle1 carries 6 and paddle2 to paddle6 carry 1 to 5, so image
        // order and motor order are shifted by one.
        iv_paddle1.tag = 6

        iv_paddle2.setOnClickListener(this)
        iv_paddle2.tag = 1

        iv_paddle3.setOnClickListener(this)
        iv_paddle3.tag = 2

        iv_paddle4.setOnClickListener(this)
        iv_paddle4.tag = 3

        iv_paddle5.setOnClickListener(this)
        iv_paddle5.tag = 4

        iv_paddle6.setOnClickListener(this)
        iv_paddle6.tag = 5

        setupWheelView(wv_throttle_threshold, mThresholdValue, object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {

                // These fallbacks match the base defaults, unlike the four-motor screen's "9" and
                // "1".
                mCurrentSelectItemThresholdValue = item ?: "11"

            }
        })

        setupWheelView(wv_run_time, mTimeOfDuration, object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {

                mCurrentSelectItemTimeOfDuration = item ?: "3"

            }
        })

    }

    /**
    启动浆叶测试
    */
    override fun onClick(v: View?) {
        val heartbeat = mDrone?.mDroneHeartbeat
        // A present heartbeat with a status other than 4 blocks the test; a missing drone or
        // heartbeat does not.
        if (heartbeat != null && heartbeat.CURRENT_HEARTBEAT_STATUS != 4) {
            ToastUtils.showLongToast(mCtx!!,
                    resources.getString(R.string.confirm_drone_connect_normal))
            return
        }
        if (mDrone?.mDroneState?.isSafeSwitchOn == false) {
            ToastUtils.showLongToast(mCtx!!, getString(R.string.tips_safety_switch))
            return
        }
        //设置值
        if (mCurrentSelectItemThresholdValue.isBlank()) {
            mCurrentSelectItemThresholdValue = wv_throttle_threshold.seletedItem
        }
        if (mCurrentSelectItemTimeOfDuration.isBlank()) {
            mCurrentSelectItemTimeOfDuration = wv_run_time.seletedItem
        }

        when (v?.id) {
            R.id.iv_paddle1, R.id.iv_paddle2
            , R.id.iv_paddle3, R.id.iv_paddle4
            , R.id.iv_paddle5, R.id.iv_paddle6
            -> {
                // Example: paddle1 has tag 6, which is even, so it spins clockwise; paddle2 has
                // tag 1 and spins counterclockwise.
                val clockwise = (v.tag as Int) % 2 == 0
                sendPaddleCheckCMD(v.tag as Int)
                startRunAnimation(clockwise, v)
            }
        }
    }

}
