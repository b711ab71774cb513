/*
 * Fires when the takeoff delay ends. It converts the drone's home position with
 * MapUtils.gcj2WGSExactly, multiplies both coordinates by 10^7, and sends a takeoff message built
 * with the drone's sysid.
 */
package com.jalrivio.pro.ui

import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.MapUtils

import io.reactivex.functions.Consumer

internal class TakeOffDelayConsumer(private val listener: TakeOffDialogCallback) :Consumer<Long>{
    override fun accept(t: Long?) {
        // Each !! throws if the drone or any link down to homePosition is null.
        val gcj2WGSExactly = MapUtils.gcj2WGSExactly(listener.activity.mDrone!!.mDroneSensorParameter!!.droneGpsSensorParameter!!.homePosition!!.latitude, listener.activity.mDrone!!.mDroneSensorParameter!!.droneGpsSensorParameter!!.homePosition!!.longitude)
        // For example, a latitude of 22.5 becomes 225000000.0.
        val latDouble = gcj2WGSExactly[0] * 1E7
        val lngDouble = gcj2WGSExactly[1] * 1E7
        // sysid is passed as both of the first two arguments, together with the fixed value 2.5f.
        listener.activity.mDrone?.sendData(MAVLinkMessageCreater.create_take_off(listener.activity!!.mDrone!!.sysid, listener.activity!!.mDrone!!.sysid, latDouble,lngDouble, 2.5f))
    }
}
