/*
 * Base for these popups: it stores the context, the drone and a LayoutInflater built from that
 * context, then calls the abstract initContentView during construction, so implementations can
 * already use those three fields.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import com.jalrivio.pro.data.drone.Drone

abstract class BasePopupWindow(context: Context, drone: Drone) : PopupWindow(), View.OnClickListener {
    protected var mContext: Context
    protected var mLayoutInflater: LayoutInflater
    protected var mDrone: Drone

    init {
        this.mContext = context
        this.mDrone = drone
        this.mLayoutInflater = LayoutInflater.from(context)
        initContentView()
    }

    /**
     * 初始化内容视图
     */
    abstract fun initContentView()

}
