/*
 * Shared base for the paddle check screens: it keeps the context, the drone, the wheel data and
 * the selected threshold and duration strings. It also provides the command sender, the spin
 * animation and the wheel setup. Subclasses call super.onActivityCreated before their own initView
 * so the arrays are loaded. Both helpers then read the selected strings, which must parse as
 * numbers.
 */
package com.jalrivio.pro.ui.fragment.paddle

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation

import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.PaddleCheckParameter
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.ui.widget.WheelView
import com.jalrivio.pro.utils.LogUtil

/**
繼承了onclickListener  定義了公共的變量
 */
abstract class PaddleCheckBaseFragment : Fragment(), View.OnClickListener {

    protected var mCtx: Context? = null
    protected var mDrone: Drone? = null

    /*加載自定義的字符數據 （對應位置*/
    protected var mThresholdValue: List<String>? = null
    protected var mTimeOfDuration: List<String>? = null

    /*需要設置默認值 多類型多位置測試 獨立設置了各自的默認值*/
    protected var mCurrentSelectItemThresholdValue: String = "11"
    /**
     * These defaults are used until a wheel reports a selection; subclasses may overwrite them
     * with their own fallbacks.
     */
    protected var mCurrentSelectItemTimeOfDuration: String = "3"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //加載自定義的值（對應位置）
        mThresholdValue = resources.getStringArray(R.array.threshold_value)?.asList()
        mTimeOfDuration = resources.getStringArray(R.array.time_of_duration)?.asList()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            mCtx = it
        }
    }


    /**
     * Without a drone, clicks pass the checks but no command is sent.
     */
    fun setDrone(drone: Drone) {
        mDrone = drone
    }

    abstract fun initView()

    /**
     开始旋转动画
     *@param clockwise 顺时针/逆时针
     */
    protected fun startRunAnimation(clockwise: Boolean, imageView: View) {
        // Example: duration "3" spins the view about its centre from 0 to 1080 degrees clockwise,
        // or from 1080 to 0 counterclockwise, over 3000 ms.
        val from = if (clockwise) 0f else mCurrentSelectItemTimeOfDuration.toFloat() * 360
        val to = if (clockwise) mCurrentSelectItemTimeOfDuration.toFloat() * 360 else 0f
        val piRotate = RotateAnimation(
                from,
                to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val lin = AccelerateDecelerateInterpolator()
        // This uses toLong, so the duration string must be a whole number, while toFloat above
        // also accepts decimals.
        piRotate.duration = mCurrentSelectItemTimeOfDuration.toLong() * 1000
        piRotate.repeatMode = Animation.RESTART
        piRotate.fillAfter = false
        imageView.animation = piRotate
        imageView.startAnimation(piRotate)
        piRotate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // Clears the finished animation; with fillAfter false the view returns to its
                // start angle.
                imageView.clearAnimation()
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })


    }

    /**
     发送浆叶检测指令

     *@param number 动力编号
     */
    protected fun sendPaddleCheckCMD(number: Int) {
        val threshold = mCurrentSelectItemThresholdValue.toFloat()
        val duration = mCurrentSelectItemTimeOfDuration.toFloat()
        // The number, a zero, the threshold and the duration go in that order into the parameter
        // set for the long command.
        val params = PaddleCheckParameter(number.toFloat(), 0f, threshold, duration)
        mDrone?.let {
            LogUtil.d("paddle", "start send Paddle check...")
            it.sendData(MAVLinkMessageCreater.create_msg_commond_long(it.sysid, it.compid, params))
        }
    }

    /**
     设置滚输轮的参数信息
     */
    protected fun setupWheelView(wheelView: WheelView, datas: List<String>?, onWheelViewListener: WheelView.OnWheelViewListener) {
        // Both wheels get the same offset and starting selection of 2 before their items and
        // listener are set.
        wheelView.setOffset(2)
        wheelView.setSeletion(2)
        wheelView.setItems(datas)
        wheelView.setOnWheelViewListener(onWheelViewListener)
    }

}
