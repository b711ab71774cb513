/*
 * Base for fragments that receive the activity's Drone through setDrone and that take the host as
 * a ScanAreaListener when it implements that interface.
 */
package com.jalrivio.pro.base

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.ui.listener.ScanAreaListener

abstract class BaseFragment : Fragment() {

    protected lateinit var mCtx: Context

    /**
     * Only this class and subclasses can assign it; it stays null until setDrone stores one.
     */
    var mDrone :Drone? = null
        protected set

    protected var isCreate = false

    protected var mScanAreaListener: ScanAreaListener? = null

    /**
     * mCtx is set only when a non-null context arrives, so reading it before attach fails as an
     * uninitialized lateinit.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            mCtx = it
            if (it is ScanAreaListener) {
                mScanAreaListener = it
            }
        }
    }

    fun hideSystemStatusUi() {
        activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // hide status bar
    }

    /**
     * BaseActivity calls this before each replace or remove transaction.
     */
    abstract fun setDrone(drone: Drone)
}
