/*
 * Wrap-content popup, closed by outside taps, that shows the absolute and relative altitude from
 * the drone's GPS sensor parameters as two labelled lines. text() fills the label at creation and
 * is public, so it can be called again to refresh the values.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.Drone

class AltPopupWindow(context: Context, drone: Drone) : BasePopupWindow(context, drone) {
    /**
     * No click handling is wired up for this popup.
     */
    override fun onClick(v: View?) {

    }

    private var tv: TextView? = null
    override fun initContentView() {
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = mLayoutInflater.inflate(R.layout.popup_alt, null)
        tv = contentView?.findViewById(R.id.tv_alt)
        text()
    }

    fun text() {
        tv?.text = "${mContext.resources.getString(R.string.main_abs_alt)}：${mDrone.mDroneSensorParameter.droneGpsSensorParameter.formatAbsoluteAltitude}\r\n${mContext.resources.getString(R.string.main_rel_alt)}：${mDrone.mDroneSensorParameter.droneGpsSensorParameter.formatAltitude}"
    }

}
