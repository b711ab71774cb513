package com.jalrivio.pro.http

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.NetworkUtils
import com.jalrivio.pro.bean.RxBusEvent
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.utils.RxBus

/**
 * 网络变化监听广播接收器
 */
class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        // Posts MSG_NET_STATUS only when the status check returns true; losing the network posts
        // nothing.
        if (NetworkUtils.isConnected()) {
            RxBus.post(RxBusEvent(EventCode.MSG_NET_STATUS, 0))
        }
    }

}
