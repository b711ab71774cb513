/*
 * Shows airspeed calibration progress in a fixed-size popup that outside taps do not close. A
 * caller passes each new Drone state to updateAirSpeed, which matches substrings of the drone's
 * calibration text to move the UI through the cover, blow, progress, done and failed stages. The
 * done and failed branches set isCalCompleted, and the cancel button reads it: closing before
 * completion sends a break-calibration command to the drone.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater

class AirSpeedCalPopupWindow(var context: Context, var drone: Drone) : BasePopupWindow(context, drone) {

    private val TAG = "AirSpeedCalPopupWindow"

    /**
     * Only the cancel/finish button is wired to this handler; the popup is dismissed first, and
     * the abort command, built from mDrone's system and component ids, is sent only if calibration
     * has not reached the done state.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                dismiss()
                if (!isCalCompleted) {
                    mDrone.sendData(MAVLinkMessageCreater.create_break_calibration_action_command(mDrone.sysid, mDrone.compid))
                }
            }
        }
    }

    private var tvCancel: TextView? = null
    private var tvCalHint: TextView? = null
    private var tvCoverHint: TextView? = null
    private var tvBlowHint: TextView? = null
    private var tvCalTips: TextView? = null
    private var mProgressAirSpeed: ProgressBar? = null
    private var ivCover: ImageView? = null
    private var ivBlow: ImageView? = null
    /**
     * Becomes true only in the done branch and returns to false in the failed/cancelled branch; it
     * decides whether closing the popup aborts calibration.
     */
    private var isCalCompleted = false
    private var scrollView: NestedScrollView? = null
    override fun initContentView() {
        // Outside taps do not dismiss the popup, so the button is the only exit shown here.
        isOutsideTouchable = false
        val dm = mContext.resources.displayMetrics
        // The size scales with density: 366 by 277 units become 732 by 554 pixels at density 2.
        width = (dm.density * 366).toInt()
        height = (dm.density * 277).toInt()
        contentView = mLayoutInflater.inflate(R.layout.popup_air_speed_cal, null)
        tvCancel = contentView?.findViewById(R.id.tv_cancel)
        tvCalHint = contentView?.findViewById(R.id.tv_cal_hint)
        mProgressAirSpeed = contentView?.findViewById(R.id.progress_air_speed)
        ivCover = contentView?.findViewById(R.id.iv_cover)
        tvCoverHint = contentView?.findViewById(R.id.tv_covet_hint)
        ivBlow = contentView?.findViewById(R.id.iv_blow)
        tvBlowHint = contentView?.findViewById(R.id.tv_blow_hint)
        tvCalTips = contentView?.findViewById(R.id.tv_cal_tips)
        scrollView = contentView?.findViewById(R.id.scrollView)
        tvCancel?.setOnClickListener(this)
    }


    /**
     * Branches are tested in order and the first matching substring wins, so text that contains
     * both "start" and "progress" only updates the cover stage. The matching is case-sensitive, so
     * "Blow" needs its capital letter, and text that matches no branch leaves the UI unchanged.
     */
    fun updateAirSpeed(drone: Drone) {
        val calDesc = drone.calDesc
        if (calDesc.contains("start")) {
            ivCover?.setImageResource(R.drawable.air_speed_cal_cover_ongoing_svg)
            tvCoverHint?.text = mContext.getString(R.string.cal_in_calibration)
            tvCalTips?.text = mContext.getString(R.string.cal_air_speed_keep_out_hint)
        } else if (calDesc.contains("Blow")) {
            ivCover?.setImageResource(R.drawable.air_speed_cal_cover_complete_svg)
            tvCoverHint?.text = mContext.getString(R.string.cal_completed)
            ivBlow?.setImageResource(R.drawable.air_speed_cal_blow_ongoing_svg)
            tvBlowHint?.text = mContext.getString(R.string.cal_in_calibration)
            tvCalTips?.text = mContext.getString(R.string.cal_air_speed_blow_hint)
        } else if (calDesc.contains("progress")) {
            mProgressAirSpeed?.progress = getCalProgress(calDesc)
        } else if (calDesc.contains("calibration done")) {
            // Writes -1 to calMode on the drone passed in as the parameter, not on mDrone.
            drone.calMode = -1
            isCalCompleted = true
            mProgressAirSpeed?.progress = 100
            ivBlow?.setImageResource(R.drawable.air_speed_cal_blow_complete_svg)
            tvBlowHint?.text = mContext.getString(R.string.cal_completed)
            // The button now reads as completed, and because isCalCompleted is true, pressing it
            // only dismisses the popup.
            tvCancel?.text = mContext.getString(R.string.common_completed)
            tvCalTips?.text = mContext.getString(R.string.rc_calibration_finish_remind)
        } else if (calDesc.contains("calibration failed") || calDesc.contains("calibration cancelled")) {
            // Both stages are reset to not-completed and the cancel label is restored, so pressing
            // the button again sends the abort command.
            drone.calMode = -1
            isCalCompleted = false
            mProgressAirSpeed?.progress = 0
            ivCover?.setImageResource(R.drawable.air_speed_cal_cover_svg)
            ivBlow?.setImageResource(R.drawable.air_speed_cal_blow_svg)
            tvCoverHint?.text = mContext.getString(R.string.cal_no_completed)
            tvBlowHint?.text = mContext.getString(R.string.cal_no_completed)
            tvCancel?.text = mContext.getString(R.string.cancel)
            tvCalTips?.text = mContext.getString(R.string.rc_calibration_failure_remind)
        }
    }

    /**
     * Takes the text between the first '<' and the last '>' and parses it as an integer, capping
     * it at 100: "progress <57>" gives 57 and "<130>" gives 100. Missing brackets or non-numeric
     * text throw inside the try and yield 0, while negatives such as "<-5>" are returned
     * unchanged.
     */
    private fun getCalProgress(msg: String): Int {
        return try {
            val a1 = msg.indexOf("<") + 1
            val a2 = msg.lastIndexOf(">")
            val s = msg.substring(a1, a2)
            val i = s.toInt()
            if (i > 100) {
                100
            } else {
                i
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }
}
