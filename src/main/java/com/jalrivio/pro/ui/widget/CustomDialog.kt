/*
 * Dialog for entering or editing one waypoint's latitude and longitude. The fields show and accept
 * WGS-84 values while the waypoint stores GCJ coordinates: initView converts map2D for display,
 * and checkData parses the fields, converts them back with MapUtils.wgs2GCJ and writes a new Map2D
 * into the waypoint. Results leave only through OnCloseListener, with cancel reporting null and
 * false and a valid submit reporting the waypoint and true. Neither button dismisses the dialog
 * itself, so closing is left to the listener.
 */
package com.jalrivio.pro.ui.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.ToastUtils

class CustomDialog : Dialog, View.OnClickListener {
    /**
     * The three-argument constructor keeps this default; checkData compares the title with
     * title_add_latlng to decide whether a missing waypoint may be created.
     */
    private var title: String = context.getString(R.string.title_modify_latlng)
    private var missionWayPoint: MissionWayPoint? = null
    private var listener: OnCloseListener

    /**
     * The three constructors differ only in which theme and title they set; the two without a
     * theme use R.style.dialog.
     */
    constructor(context: Context, missionWayPoint: MissionWayPoint?, listener: OnCloseListener, title: String, themeResId: Int) : super(context, themeResId) {
        this.missionWayPoint = missionWayPoint
        this.title = title
        this.listener = listener
    }

    constructor(context: Context, missionWayPoint: MissionWayPoint?, listener: OnCloseListener, title: String) : super(context, R.style.dialog) {
        this.missionWayPoint = missionWayPoint
        this.title = title
        this.listener = listener
    }

    constructor(context: Context, missionWayPoint: MissionWayPoint?, listener: OnCloseListener) : super(context, R.style.dialog) {
        this.missionWayPoint = missionWayPoint
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_modify_latlong)
        // Taps outside cannot close the dialog without a listener callback; the back key still
        // follows Dialog's default cancel behaviour.
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = title
        if (missionWayPoint != null) {
            // The fields show WGS-84, which checkData reads back. A null map2D shows as the text
            // "null" in the field, since the template prints it as is.
            val wgs = missionWayPoint!!.map2D?.let { MapUtils.gcj2WGSExactly(it.latitude, it.longitude) }
            findViewById<EditText>(R.id.tv_latitude).setText("${wgs?.get(0)}")
            findViewById<EditText>(R.id.tv_longitude).setText("${wgs?.get(1)}")
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> listener.onClick(this, null, false)
            R.id.submit -> checkData()
        }
    }

    private fun checkData() {
        val latitude = findViewById<EditText>(R.id.tv_latitude).text.toString().toDoubleOrNull()
        val longitude = findViewById<EditText>(R.id.tv_longitude).text.toString().toDoubleOrNull()
        if (latitude != null && longitude != null) {
            val gcjLatLng = MapUtils.wgs2GCJ(latitude, longitude)
            // A new waypoint is created only when none was passed in and the title is the add
            // title, which lets the add and modify flows share this dialog.
            if (missionWayPoint == null && title == context.getString(R.string.title_add_latlng)) {
                missionWayPoint = MissionWayPoint()
            }
            missionWayPoint!!.map2D = Map2D(gcjLatLng[1], gcjLatLng[0])

            LogUtil.d(CustomDialog::class.java.simpleName, "change latlng is : ${gcjLatLng[0]} , ${gcjLatLng[1]}")
            // The waypoint that was passed in is changed in place and handed back, so the caller's
            // object already holds the new coordinates when the callback runs.
            listener.onClick(this, missionWayPoint, true)
        } else {
            // If either field is empty or not a number, only a toast is shown and the dialog stays
            // open.
            ToastUtils.showLongToast(context, context.getString(R.string.hit_latitude_longitude_tips))
        }

    }

    /**
     * On cancel, confirm is false and the waypoint is null; on a valid submit, confirm is true and
     * the waypoint is the edited or newly created one.
     */
    interface OnCloseListener {
        fun onClick(dialog: Dialog, missionWayPoint: MissionWayPoint?, confirm: Boolean)
    }
}
