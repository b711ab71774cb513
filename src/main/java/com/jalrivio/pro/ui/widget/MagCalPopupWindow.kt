/*
 * Shows magnetometer calibration progress in a fixed-size popup and lets the user abort it. A
 * caller passes the drone to updateMagCalInfo for each new calDesc status text. That method
 * matches keywords in the text to mark the left, level and upside orientation images, move the
 * progress bar and swap hint text, and getCalProgress pulls the percentage out of the text.
 * isCalCompleted is set by the done and failed messages and decides whether the cancel button also
 * sends a break-calibration command to the drone.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.MAVLink.Messages.MAVLinkMessage
import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.LogUtil

class MagCalPopupWindow(context: Context, drone: Drone) : BasePopupWindow(context, drone), View.OnClickListener {
    var context: Context = context
    private val TAG: String = "MagCalPopupWindow"
    private var tvCalTips: TextView? = null
    private var tvCancel: TextView? = null
    private var scrollView: NestedScrollView? = null
    private var ivCalLeft: ImageView? = null
    private var tvCalLeftHint: TextView? = null
    private var ivCalLevel: ImageView? = null
    private var tvCalLevelHint: TextView? = null
    private var ivCalUpside: ImageView? = null
    private var tvCalUpsideHint: TextView? = null
    private var tvCalHint: TextView? = null
    private var mMagProgress: ProgressBar? = null
    /**
     * Becomes true only on a "calibration done" message and is reset to false on failure or
     * cancellation, so cancelling an unfinished calibration also stops it on the drone.
     */
    private var isCalCompleted = false

    override fun initContentView() {
        // Touches outside the popup do not dismiss it.
        isOutsideTouchable = false
        // The size is 366 by 277 dp converted to pixels; at density 2.0 this gives 732 by 554 px,
        // truncated by toInt.
        width = (366 * mContext.resources.displayMetrics.density).toInt()
        height = (277 * mContext.resources.displayMetrics.density).toInt()

        // The cached views stay null until this runs, and until then the safe calls in
        // updateMagCalInfo skip their updates.
        val view = mLayoutInflater?.inflate(R.layout.popup_mag_cal, null)
        contentView = view
        tvCancel = contentView.findViewById(R.id.tv_cancel)
        tvCalHint = contentView.findViewById(R.id.tv_cal_hint)
        mMagProgress = contentView.findViewById(R.id.progress_mag)
        ivCalUpside = contentView.findViewById(R.id.iv_cal_upside)
        tvCalUpsideHint = contentView.findViewById(R.id.tv_cal_upside_hint)
        ivCalLevel = contentView.findViewById(R.id.iv_cal_level)
        tvCalLevelHint = contentView.findViewById(R.id.tv_cal_level_hint)
        ivCalLeft = contentView.findViewById(R.id.iv_cal_left)
        tvCalLeftHint = contentView.findViewById(R.id.tv_cal_left_hint)
        tvCalTips = contentView.findViewById(R.id.tv_cal_tips)
        scrollView = contentView.findViewById(R.id.scrollView)
        tvCancel?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Dismisses first. It then sends the break-calibration command, addressed by the
            // drone's sysid and compid, only if calibration has not finished and a drone is
            // attached.
            R.id.tv_cancel -> {
                dismiss()
                val drone = mDrone
                if (!isCalCompleted && null != drone)
                    drone.sendData(MAVLinkMessageCreater.create_break_calibration_action_command(drone.sysid, drone.compid) as MAVLinkMessage)
            }
        }
    }

    /**
     * Maps one status line to UI changes. The branches are tested in order and the first side
     * keyword found wins. Text naming a side (for every side but left, only without "pending")
     * therefore never reaches the generic progress, done or failed branches.
     */
    fun updateMagCalInfo(drone: Drone) {
        // calDesc must be non-null here, because the !! below throws otherwise.
        val magCalInfo = drone.calDesc
        LogUtil.d(TAG, "指南针校准过程信息: $magCalInfo")

        // For left-side messages, "side done" marks the left image complete, a side-calibration
        // progress line moves the bar, and orientation detection marks the side as in progress.
        if (magCalInfo!!.contains("left")) {
            if (magCalInfo.contains("side done")) {
                ivCalLeft?.setImageResource(R.drawable.mag_cal_left_complete_svg)
                tvCalLeftHint?.text = mContext.getString(R.string.cal_completed)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint3)
            } else if (magCalInfo.contains("side calibration") && magCalInfo.contains("progress")) {
                mMagProgress?.progress = getCalProgress(magCalInfo)

            } else if (magCalInfo.contains("left orientation detected")) {
                ivCalLeft?.setImageResource(R.drawable.mag_cal_left_ongoing_svg)
                tvCalLeftHint?.text = mContext.getString(R.string.cal_in_calibration)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint1)
            }
        } else if (magCalInfo.contains("right") && !magCalInfo.contains("pending")) {
            if (magCalInfo.contains("side done")) {

            } else if (magCalInfo.contains("side calibration") && magCalInfo.contains("progress")) {

            }
        } else if (magCalInfo.contains("front") && !magCalInfo.contains("pending")) {
            // Front messages drive the level image, following the same done, progress and detected
            // pattern as the left side.
            if (magCalInfo.contains("side done")) {
                ivCalLevel?.setImageResource(R.drawable.mag_cal_level_complete_svg)
                tvCalLevelHint?.text = mContext.getString(R.string.cal_completed)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint3)
            } else if (magCalInfo.contains("side calibration") && magCalInfo.contains("progress")) {

                mMagProgress?.progress = getCalProgress(magCalInfo)

            } else if (magCalInfo.contains("front orientation detected")) {
                ivCalLevel?.setImageResource(R.drawable.mag_cal_level_ongoing_svg)
                tvCalLevelHint?.text = mContext.getString(R.string.cal_in_calibration)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint1)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint1)
            }
        } else if (magCalInfo.contains("back") && !magCalInfo.contains("pending")) {

            if (magCalInfo.contains("side done")) {

            } else if (magCalInfo.contains("down side") && magCalInfo.contains("progress")) {

            } else if (magCalInfo.contains("already completed")) {

            }
        } else if (magCalInfo.contains("up") && !magCalInfo.contains("pending")) {

            if (magCalInfo.contains("side done")) {

            } else if (magCalInfo.contains("down side") && magCalInfo.contains("progress")) {

            }
        } else if (magCalInfo.contains("down") && !magCalInfo.contains("pending")) {
            // Down messages drive the upside image in the same pattern.
            if (magCalInfo.contains("side done")) {
                ivCalUpside?.setImageResource(R.drawable.mag_cal_upside_complete_svg)
                tvCalUpsideHint?.text = mContext.getString(R.string.cal_completed)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint3)
            } else if (magCalInfo.contains("side calibration") && magCalInfo.contains("progress")) {
                mMagProgress?.progress = getCalProgress(magCalInfo)
            } else if (magCalInfo.contains("down orientation detected")) {
                ivCalUpside?.setImageResource(R.drawable.mag_cal_upside_ongoing_svg)
                tvCalUpsideHint?.text = mContext.getString(R.string.cal_in_calibration)
                tvCalTips?.text = mContext.getString(R.string.cal_mag_hint1)
            }
        } else if (magCalInfo.contains("progress")) {
            //渐次刷新进度
            mMagProgress?.progress = getCalProgress(magCalInfo)
        } else if (magCalInfo.contains("calibration done")) {
            // On success, calMode is reset to -1, the bar is set to 100, the cancel button is
            // relabelled and the scroll view jumps to the bottom.
            drone.calMode = -1
            isCalCompleted = true
            mMagProgress?.progress = 100
            tvCancel?.text = mContext.getString(R.string.common_completed)
            tvCalTips?.text = mContext.getString(R.string.mag_cal_complete)
            scrollView?.fullScroll(View.FOCUS_DOWN)
        } else if (magCalInfo.contains("calibration failed") || magCalInfo.contains("calibration cancelled")) {//校准失败标志
            // On failure or cancellation, all three side images go back to their placeholder
            // state. The failure text is appended to the hint on a new line, so each repeated
            // failure adds one more line.
            drone.calMode = -1
            isCalCompleted = false
            mMagProgress?.progress = 0
            tvCancel?.text = mContext.getString(R.string.cancel)
            ivCalLeft?.setImageResource(R.drawable.mag_cal_left_place_svg)
            tvCalLeftHint?.text = mContext.getString(R.string.cal_no_completed)
            ivCalLevel?.setImageResource(R.drawable.mag_cal_level_place_svg)
            tvCalLevelHint?.text = mContext.getString(R.string.cal_no_completed)
            ivCalUpside?.setImageResource(R.drawable.mag_cal_upside_place_svg)
            tvCalUpsideHint?.text = mContext.getString(R.string.cal_no_completed)
            tvCalTips?.text = mContext.getString(R.string.cal_mag_hint2)
            tvCalHint?.append("\n")
            tvCalHint?.append(mContext.getString(R.string.mag_cal_fail))
        }

    }

    /**
     * Reads the integer between the first '<' and the last '>' and caps it at 100, so "<42>" gives
     * 42 and "<130>" gives 100. Text without that pair, or with a non-integer between them, throws
     * inside the try and yields 0. For example, with no '<' and no '>' the call becomes
     * substring(0, -1).
     */
    private fun getCalProgress(msg: String): Int {
        var progress: Int
        try {
            val startIndex = msg.indexOf("<") + 1
            val endIndex = msg.lastIndexOf(">")
            val progressStr = msg.substring(startIndex, endIndex)
            progress = Integer.parseInt(progressStr)
            if (progress > 100)
                progress = 100
        } catch (e: Exception) {
            e.printStackTrace()
            progress = 0
        }
        return progress
    }
}
