/*
 * Receives CAN packet messages for the drone's mount and logs the raw packet buffer; the shown
 * code never reads the mount fields or the disposables.
 */
package com.jalrivio.pro.data.drone

import com.MAVLink.Messages.MAVLinkMessage
import com.MAVLink.ardupilotmega.msg_can_packts
import com.jalrivio.pro.utils.LogUtil

import io.reactivex.disposables.Disposable

class DroneMountControl(val mDrone: Drone){

    private var mountType = -1
    private var mountId = -1
    private var canMsgType = -1

    private var mMountIdDisposable: Disposable? = null
    private var mMountHeartbeatDisposable: Disposable? = null



    fun dispatcherCanPacketsMessage(mavLinkMessage : MAVLinkMessage){
        // The unchecked cast throws ClassCastException if a message of any other type is passed
        // in.
        val packts = mavLinkMessage as msg_can_packts
        LogUtil.d(TAG, "msg_can_packts:${packts.buf.asList()}")

    }


    companion object {
        const val TAG = "DroneMountControl"
    }
}
