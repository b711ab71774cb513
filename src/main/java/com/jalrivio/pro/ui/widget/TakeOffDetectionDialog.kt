/*
 * Builds a pre-takeoff checklist dialog. It creates six check rows from string resources, sets
 * each row's status from values read off the drone, and shows them in a RecyclerView through
 * TakeOffTestAdapter. initData needs the list, map and adapter that initView creates; without them
 * its non-null assertions on typeInfo and verifyInfo would throw. Every status change replaces one
 * entry of the shared list and then passes the whole list to the adapter again.
 */
package com.jalrivio.pro.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView

import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseDialog
import com.jalrivio.pro.bean.Verify
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.ui.adapter.TakeOffTestAdapter

class TakeOffDetectionDialog (context: Context, drone: Drone) : BaseDialog(context) {

    protected var mContext: Context = context
    protected var mDrone: Drone = drone
    private var takeOffTestAdapter: TakeOffTestAdapter? = null
    /**
     * Holds one Verify per row, at indexes 0 to 5 in the same order as the keys of verifyInfo; the
     * adapter is built on this same list.
     */
    private var typeInfo: ArrayList<Verify>? = null
    /**
     * Maps each row index to its label text, so a row's label can be looked up when its Verify is
     * replaced.
     */
    private var verifyInfo: HashMap<Int, String>? = null

    override fun initView() {
        typeInfo = ArrayList<Verify>()
        verifyInfo = HashMap<Int, String>()
        val closeButton = findViewById<ImageView>(R.id.take_off_test_close) as ImageView
        closeButton.setOnClickListener(this)
        val takeOffTestStart = findViewById<Button>(R.id.take_off_test_confirm) as Button
        takeOffTestStart.setOnClickListener(this)
        // The nullable cast and the safe calls below mean that if the layout has no check_info
        // view, the list is simply not attached.
        val checkInfo = findViewById<RecyclerView>(R.id.check_info) as RecyclerView?
        takeOffTestAdapter = TakeOffTestAdapter(typeInfo!!, mContext)
        checkInfo?.layoutManager = LinearLayoutManager(mContext)
        checkInfo?.adapter = takeOffTestAdapter
    }

    override fun initData() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        verifyInfo!!.put(0, mContext.getString(R.string.take_off_compass_calibration))
        verifyInfo!!.put(1, mContext.getString(R.string.take_off_accelerometer_calibration))
        verifyInfo!!.put(2, mContext.getString(R.string.take_off_location))
        verifyInfo!!.put(3, mContext.getString(R.string.take_off_remote_control))
        verifyInfo!!.put(4, mContext.getString(R.string.take_off_number_of_satellites))
        verifyInfo!!.put(5, mContext.getString(R.string.take_off_battery_level))
        // Seeds all six rows with status 0, so the later set calls at fixed indexes stay in range,
        // and any row never updated keeps status 0.
        for (i in 0..5) {
            typeInfo?.add(Verify(verifyInfo?.get(i)!!, 0, 0, 0))
        }

        // The satellite count goes into the third Verify argument, and the row gets status 1
        // whatever the count is.
        val satelliteCount = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.satelliteCount!!
        typeInfo?.set(4, Verify(verifyInfo?.get(4)!!, 1, satelliteCount, 0))
        takeOffTestAdapter?.setData(typeInfo!!)

        val electricQuantity = mDrone.mDroneBattery.mRemainBatteryQuantity.toInt()
        // A remaining quantity of zero or below is stored as 0; for example, 75 is stored as 75
        // and -1 is stored as 0.
        if (electricQuantity > 0) {
            typeInfo?.set(5, Verify(verifyInfo?.get(5)!!, 1,0, electricQuantity))
            takeOffTestAdapter?.setData(typeInfo!!)
        } else {
            typeInfo?.set(5, Verify(verifyInfo?.get(5)!!, 1,0, 0))
            takeOffTestAdapter?.setData(typeInfo!!)
        }

        val accelNeedCal = mDrone.isAccelNeedCal
        // A null flag leaves the accelerometer row at its seeded status 0.
        if (accelNeedCal != null) {
            if (accelNeedCal)  {
                typeInfo?.set(1, Verify(verifyInfo?.get(1)!!, 2,0, 0))
                takeOffTestAdapter?.setData(typeInfo!!)
            } else {
                typeInfo?.set(1, Verify(verifyInfo?.get(1)!!, 1,0, 0))
                takeOffTestAdapter?.setData(typeInfo!!)
            }
        }

        showMagCurrentStatus()

        // A position equal to the map's default point with no home recorded means no real fix: it
        // gets status 2, the same status used when a calibration is needed.
        val pilotNowMap = mDrone?.mDroneSensorParameter?.droneGpsSensorParameter?.dronePosition
        // The coordinates are compared with exact double equality, so a fix that differs only
        // slightly from the default point counts as a real position.
        if (pilotNowMap!!.latitude == AMapImpl.defaultMap2D.latitude
            &&  pilotNowMap.longitude == AMapImpl.defaultMap2D.longitude && !AppConfig.isLocationHome()) {
            typeInfo?.set(2, Verify(verifyInfo?.get(2)!!, 2,0, 0))
            takeOffTestAdapter?.setData(typeInfo!!)
        } else {
            typeInfo?.set(2, Verify(verifyInfo?.get(2)!!, 1,0, 0))
            takeOffTestAdapter?.setData(typeInfo!!)
        }
    }

    /**
     * Sets the compass row the same way as the accelerometer row: 2 when calibration is needed, 1
     * when not, and unchanged when the flag is null. Its fourth argument is always 20.
     */
    fun showMagCurrentStatus() {
        val magNeedCal = mDrone.isMagNeedCal
        if (magNeedCal != null) {
            if (magNeedCal)  {
                typeInfo?.set(0, Verify(verifyInfo?.get(0)!!, 2,0, 20))
                takeOffTestAdapter?.setData(typeInfo!!)
            } else {
                typeInfo?.set(0, Verify(verifyInfo?.get(0)!!, 1,0, 20))
                takeOffTestAdapter?.setData(typeInfo!!)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_take_off_test

    override fun onClick(v: View?) {
        // Close and confirm both only dismiss the dialog; any other view id is ignored.
        when (v?.getId()) {
            R.id.take_off_test_close -> dismiss()
            R.id.take_off_test_confirm -> dismiss()
        }
    }
}
