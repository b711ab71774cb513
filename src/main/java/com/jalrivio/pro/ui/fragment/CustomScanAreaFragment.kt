/*
 * Builds a form for an area scan drawn on a map: camera sensor and image size, focal length,
 * overlaps, grid angle, speed, altitude or ground resolution, profile height and border distance.
 * One ScanAreaParam is shared by all paths. It is loaded at construction from JSON stored under
 * "SP_SCAN_PARAM", or taken from the "param" argument. It is refilled into the fields by
 * updateScanParam, read back by getScanAreaParam, and committed by completeDrawArea, which hands
 * it to the listener and stores it again. The map helper's drawState decides which buttons show,
 * and commits need a polygon of at least three points plus complete input.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.bean.MountBean
import com.jalrivio.pro.bean.ScanAreaParam
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.map.MapScanAreaHelper
import com.jalrivio.pro.ui.MainActivity
import com.jalrivio.pro.utils.AppMathUtil
import com.jalrivio.pro.utils.DateFormatUtil
import com.jalrivio.pro.utils.EditInputFilter
import com.jalrivio.pro.utils.ViewUtil
import kotlinx.android.synthetic.main.fragment_scan_area_custom.*
import java.math.BigDecimal

class CustomScanAreaFragment : BaseFragment(), View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener,
    MapScanAreaHelper.ScanAreaUiListener {

    /**
     * Each commit writes this object back to the store, and getScanAreaParam mutates and returns
     * this same instance rather than a new one.
     */
    private var mScanAreaParam: ScanAreaParam

    /**
     * Position of the mount last passed to updateScanParam(MountBean, Int). Only at 0 does
     * getScanAreaParam copy camera values back into mMountBean and save them under
     * "SP_CAMER_PARAM".
     */
    private var indexMount = 0

    /**
     * Stays null until updateScanParam(MountBean, Int) runs, and while it is null no camera values
     * are saved.
     */
    private var mMountBean: MountBean? = null

    /**
     * Fetched again from the listener in each onResume and given this fragment as its UI listener.
     * While it is null, the commit paths that test it do nothing.
     */
    var scanAreaHelper: MapScanAreaHelper? = null

    /**
     * updateScanParam(MountBean, Int) only touches the views once this is true, because the
     * synthetic view references exist only after the layout is inflated.
     */
    private var isInit = false

    /**
     * Runs before any view exists. "{}" is the default returned when nothing is stored, so a first
     * run gets a new ScanAreaParam with altitude and speed from AppConfig; otherwise the last
     * committed JSON is restored.
     */
    init {
        var string = SPStaticUtils.getString("SP_SCAN_PARAM", "{}")
        LogUtils.d(string)
        if (string == "{}") {
            mScanAreaParam = ScanAreaParam()
            mScanAreaParam.customAltitude = AppConfig.FLY_ALTITUDE.toDouble()
            mScanAreaParam.speed = AppConfig.FLY_SPEED.toDouble()
        } else {
            mScanAreaParam = GsonUtils.fromJson(string, ScanAreaParam::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_scan_area_custom, container, false)
        view.tag = TAG
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInit = true
        // initView reaches the views through synthetic references, so it must run after
        // onCreateView has returned the inflated layout.
        initView()
    }

    private fun initView() {
        tv_complete_draw_area.setOnClickListener(this)
        tv_adjust_draw_area.setOnClickListener(this)
        tv_delete_draw_area.setOnClickListener(this)
        tv_reverse_draw_area.setOnClickListener(this)
        tv_profile_draw_area.setOnClickListener(this)
        // The two click handlers keep altitude and ground resolution mutually exclusive. The
        // tapped box is forced checked, so a second tap cannot clear it, and the other is
        // unchecked. Only the matching field stays editable, and the flags decide which one
        // isInputNull requires.
        cb_altitude.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cb_ground_px.isChecked = false
                ed_ground_px.isEnabled = false
                cb_altitude.isChecked = true
                ed_altitude.isEnabled = true
                mScanAreaParam.isAltitudeSelect = true
                mScanAreaParam.isGroundResolution = false
            }
        })
        cb_ground_px.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cb_ground_px.isChecked = true
                ed_ground_px.isEnabled = true
                cb_altitude.isChecked = false
                ed_altitude.isEnabled = false
                mScanAreaParam.isAltitudeSelect = false
                mScanAreaParam.isGroundResolution = true
            }
        })
        ed_sensor_width.setOnEditorActionListener(this)
        ed_sensor_height.setOnEditorActionListener(this)
        ed_picture_width.setOnEditorActionListener(this)
        ed_picture_height.setOnEditorActionListener(this)
        ed_focal_length.setOnEditorActionListener(this)
        ed_front.setOnEditorActionListener(this)
        ed_side.setOnEditorActionListener(this)
        ed_grid_angle.setOnEditorActionListener(this)
        ed_turnover_area.setOnEditorActionListener(this)
        ed_turnover_area.setOnEditorActionListener(this)
        ed_altitude.setOnEditorActionListener(this)
        ed_ground_px.setOnEditorActionListener(this)
        ed_profile_height.setOnEditorActionListener(this)
        ed_border_dis.setOnEditorActionListener(this)
        ed_speed.setOnEditorActionListener(this)
        ed_ground_px.filters = arrayOf(EditInputFilter(100))
        ed_altitude.filters = arrayOf(EditInputFilter(AppConfig.MAX_FLY_ALTITUDE))

        // indexMount is still 0 here, so the summary text is cleared on this first fill.
        updateScanParam(mScanAreaParam, indexMount)

        // With no argument, the form is refilled, with the summary hidden while the helper is
        // drawing or adjusting (size 0) and shown once it is completed (size 1). With an argument
        // from getInstance, that parameter replaces the stored one and is committed at once.
        var serializable = arguments?.getSerializable("param")
        if (serializable == null) {
            mScanAreaListener?.getMapScanAreaHelper()?.let {
                var isDrawAdjust = it.drawState != 0
                updateScanParam(mScanAreaParam, if (isDrawAdjust) 0 else 1)
            }
        } else {
            mScanAreaParam = serializable as ScanAreaParam
            updateScanParam(mScanAreaParam, 0)
            completeDrawArea(getScanAreaParam())
            scanAreaHelper?.drawState = 0
            fillState()
        }
    }

    /**
     * If the helper already holds a completed area, the listener gets adjustDrawArea(false) before
     * the buttons and enabled states are refreshed.
     */
    override fun onResume() {
        super.onResume()
        scanAreaHelper = mScanAreaListener?.getMapScanAreaHelper()
        scanAreaHelper?.listener = this
        if (scanAreaHelper != null) {
            if (scanAreaHelper!!.drawState == 0) {
                mScanAreaListener?.adjustDrawArea(false)
            }
            updateUi(scanAreaHelper!!)
            fillState()
        }
    }

    // Draw states: -1 drawing, 0 completed, 1 adjusting
    fun fillState() {
        // The delete and complete buttons show while drawing or adjusting, and only the complete
        // label differs between the two. The completed state shows adjust and reverse instead. Any
        // other value leaves visibilities unchanged.
        scanAreaHelper?.run {
            when (drawState) {
                -1 -> {
                    tv_complete_draw_area.setText(R.string.draw_complete)
                    tv_delete_draw_area.visibility = View.VISIBLE
                    tv_complete_draw_area.visibility = View.VISIBLE
                    tv_adjust_draw_area.visibility = View.GONE
                    tv_reverse_draw_area.visibility = View.GONE
                }
                1 -> {
                    tv_delete_draw_area.visibility = View.VISIBLE
                    tv_complete_draw_area.setText(R.string.draw_adjust_complete)
                    tv_complete_draw_area.visibility = View.VISIBLE
                    tv_adjust_draw_area.visibility = View.GONE
                    tv_reverse_draw_area.visibility = View.GONE
                }
                0 -> {
                    tv_delete_draw_area.visibility = View.GONE
                    tv_complete_draw_area.visibility = View.GONE
                    tv_adjust_draw_area.visibility = View.VISIBLE
                    tv_reverse_draw_area.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Reacts only to Done. It hides the keyboard and the system UI and moves the cursor to the
     * end. It then reads the form, which updates mScanAreaParam and possibly the mount store even
     * when nothing is committed. It returns false so the default editor handling still runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideSoftInput(activity)
            if (v is EditText) {
                v.setSelection(v.getText().length)
            }
            if (mCtx != null) (mCtx as MainActivity).hideSystemStatusUi()
            var scanAreaParam = getScanAreaParam()
            // Commits only when the polygon has at least three vertices and every required field
            // is filled; with two points nothing happens.
            if (scanAreaHelper != null && scanAreaHelper!!.latLngList != null && scanAreaHelper!!.latLngList.size > 2 && !isInputNull()) {
                completeDrawArea(scanAreaParam)
                scanAreaHelper!!.drawState = 0
                fillState()
            }
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_complete_draw_area -> {
                // Uses the same guard as the Done action; once the commit succeeds, the helper is
                // marked completed and the buttons switch to adjust and reverse.
                if (scanAreaHelper != null && scanAreaHelper!!.latLngList != null && scanAreaHelper!!.latLngList.size > 2 && !isInputNull()) {
                    completeDrawArea(getScanAreaParam())
                    scanAreaHelper!!.drawState = 0
                    fillState()
                }
            }
            R.id.tv_adjust_draw_area -> {
                // Tells the listener adjusting has started, puts the helper in state 1, and
                // switches the buttons to delete and complete.
                mScanAreaListener?.adjustDrawArea(true)
                scanAreaHelper?.setOnDrawSate(1)
                fillState()
            }
            R.id.tv_delete_draw_area -> {
                scanAreaHelper?.deleteMarker()
            }
            R.id.tv_reverse_draw_area -> {
                // After reversing, the area is committed again at once, without the isInputNull
                // check.
                scanAreaHelper?.reverse()
                completeDrawArea(getScanAreaParam())
            }
            R.id.tv_profile_draw_area -> {
                // Toggles the profile flag and the profile height row. It recommits only if the
                // listener's helper is in the completed state and the input is complete.
                mScanAreaParam!!.isProfile = !mScanAreaParam!!.isProfile
                tv_profile_draw_area.isSelected = mScanAreaParam!!.isProfile
                ll_profile_height?.visibility = if (mScanAreaParam!!.isProfile) View.VISIBLE else View.GONE
                if (mScanAreaListener?.getMapScanAreaHelper()?.drawState == 0 && !isInputNull()) {
                    completeDrawArea(getScanAreaParam())
                }
            }
        }
    }


    /**
     * The stored JSON is what the init block reads the next time the fragment is constructed.
     */
    private fun completeDrawArea(scanAreaParam: ScanAreaParam) {
        mScanAreaListener?.completeDrawArea(scanAreaParam)
        LogUtils.d(GsonUtils.toJson(scanAreaParam))
        SPStaticUtils.put("SP_SCAN_PARAM", GsonUtils.toJson(scanAreaParam))
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null && buttonView.isPressed) {
            when (buttonView.id) {
                R.id.cb_altitude -> {
                    cb_ground_px.isChecked = false
                    ed_ground_px.isEnabled = false
                    ed_altitude.isEnabled = true
                    mScanAreaParam!!.isAltitudeSelect = true
                    mScanAreaParam!!.isGroundResolution = false
                }
                R.id.cb_ground_px -> {
                    ed_altitude.isEnabled = !isChecked
                    cb_altitude.isChecked = false
                    ed_ground_px.isEnabled = true
                    mScanAreaParam!!.isAltitudeSelect = false
                    mScanAreaParam!!.isGroundResolution = true
                }
            }
        }
    }

    /**
     * Blank fields become 0.0, and text that does not parse becomes 0.0 with the field reset to
     * "0". Border distance is truncated to Int, so "12.7" gives 12.
     */
    private fun getScanAreaParam(): ScanAreaParam {
        var sWidth = if (ed_sensor_width.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_sensor_width)
        var sHeight = if (ed_sensor_height.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_sensor_height)
        var pWidth = if (ed_picture_width.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_picture_width)
        var pHeight = if (ed_picture_height.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_picture_height)
        var focalLength = if (ed_focal_length.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_focal_length)
        var frontOobs = if (ed_front.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_front)
        var sideOobs = if (ed_side.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_side)
        var gridAngle = if (ed_grid_angle.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_grid_angle)
        var turnoverArea = if (ed_turnover_area.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_turnover_area)
        var speed = if (ed_speed.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_speed)
        var customAltitude = if (ed_altitude.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_altitude)
        var groundPx = if (ed_ground_px.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_ground_px)
        var profileHeight = if (ed_profile_height.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_profile_height)
        var borderDis = if (ed_border_dis.text.toString().trim().isEmpty()) 0.0 else getText2Double(ed_border_dis)
        mScanAreaParam?.run {
            this.sWidth = sWidth
            this.sHeight = sHeight
            this.pWidth = pWidth
            this.pHeight = pHeight
            this.focalLength = focalLength
            this.frontalOverlap = frontOobs
            this.sideOverlap = sideOobs
            this.gridAngle = gridAngle
            this.speed = speed
            this.turnoverArea = turnoverArea
            this.customAltitude = customAltitude
            this.groundResolution = groundPx
            this.profileHeight = profileHeight
            this.borderDis = borderDis.toInt()
            // Saves the camera values back to the mount only for mount index 0 once a mount has
            // been set.
            if (indexMount == 0 && mMountBean != null) {
                mMountBean?.sWidth = sWidth
                mMountBean?.sHeight = sHeight
                mMountBean?.pWidth = pWidth
                mMountBean?.pHeight = pHeight
                mMountBean?.focalLength = focalLength
                SPStaticUtils.put("SP_CAMER_PARAM", GsonUtils.toJson(mMountBean!!))
            }
        }

        return mScanAreaParam
    }

    /**
     * For example, "abc" gives 0.0 and the field then shows "0".
     */
    private fun getText2Double(et: EditText): Double {
        var result: Double
        try {
            result = et.text.toString().trim().toDouble()
        } catch (e: Exception) {
            result = 0.0
            et.setText("0")
        }
        return result
    }

    /**
     * First recomputes the derived values of mScanAreaParam with AppMathUtil.calcDrawParam, then
     * writes every field from scanAreaParam. Ground resolution is editable only when altitude is
     * not selected. A size of 0 clears the summary, and any positive size builds it.
     */
    fun updateScanParam(scanAreaParam: ScanAreaParam, size: Int) {
        AppMathUtil.calcDrawParam(mScanAreaParam)
        ed_sensor_width.setText(getTrimZero(scanAreaParam.sWidth))
        ed_sensor_height.setText(getTrimZero(scanAreaParam.sHeight))
        ed_picture_width.setText(getTrimZero(scanAreaParam.pWidth))
        ed_picture_height.setText(getTrimZero(scanAreaParam.pHeight))
        ed_focal_length.setText(getTrimZero(scanAreaParam.focalLength))
        ed_front.setText(getTrimZero(scanAreaParam.frontalOverlap))
        ed_side.setText(getTrimZero(scanAreaParam.sideOverlap))
        ed_grid_angle.setText(getTrimZero(scanAreaParam.gridAngle))
        ed_turnover_area.setText(getTrimZero(scanAreaParam.turnoverArea))
        ed_speed.setText(getTrimZero(scanAreaParam.speed))
        ed_altitude.setText(getTrimZero(scanAreaParam.customAltitude))
        ed_ground_px.setText(getTrimZero(scanAreaParam.groundResolution))
        ed_profile_height.setText(getTrimZero(scanAreaParam.profileHeight))
        tv_profile_draw_area?.isSelected = scanAreaParam.isProfile
        cb_altitude.isChecked = scanAreaParam.isAltitudeSelect
        ed_ground_px.isEnabled = !scanAreaParam.isAltitudeSelect
        ed_border_dis.setText(getTrimZero(scanAreaParam.borderDis.toDouble()))
        ll_profile_height?.visibility = if (scanAreaParam.isProfile) View.VISIBLE else View.GONE
        if (size > 0) {
            // Area is rounded half up to two decimals through BigDecimal built from the string
            // form, so 1234.565 shows 1234.57. Photo count is flyDistance over
            // cameraTriggerDistance truncated, so 1000 / 30 gives 33.
            var result: String = "${getString(R.string.scan_area)} ${BigDecimal(scanAreaParam.scanAreaOfRegion.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()} m²\n\n"
            result += "${getString(R.string.take_photo_num)} ${(scanAreaParam.flyDistance / scanAreaParam.cameraTriggerDistance).toInt()}\n\n"
            // The shot interval is trigger distance divided by speed, rounded half up. For
            // example, 20 m at 6 m/s gives 3.33 s. A speed of 0 gives no finite interval, which
            // shows as it is.
            val interval = scanAreaParam!!.cameraTriggerDistance / scanAreaParam!!.speed
            result += "${getString(R.string.take_photo_margin)} ${if (interval.isFinite()) BigDecimal(interval.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toString() else interval.toString()} s\n\n"
            result += "${getString(R.string.grid_margin)} ${scanAreaParam.gridSpacing} m\n\n"
            result += "${getString(R.string.fly_point_total_length)} ${scanAreaParam.flyDistance} m\n\n"
            // The predicted flight time line is left out when time is 0.
            if (scanAreaParam.time != 0L)
                result += "${getString(R.string.predict_fly_time)} ${DateFormatUtil.convert_between(scanAreaParam.time)}\n\n"
            tv_calc_result?.text = result
        } else {
            tv_calc_result?.text = ""
        }
    }


    /**
     * Copies the mount's camera values into mScanAreaParam. Before the views exist it stops there.
     * Afterwards it refreshes the form with position as the summary size, and recommits if the
     * area is completed and the input is complete.
     */
    fun updateScanParam(mount: MountBean, position: Int) {
        mMountBean = mount
        mScanAreaParam.sWidth = mount.sWidth
        mScanAreaParam.sHeight = mount.sHeight
        mScanAreaParam.pWidth = mount.pWidth
        mScanAreaParam.pHeight = mount.pHeight
        mScanAreaParam.focalLength = mount.focalLength
        indexMount = position
        if (isInit) {
            updateScanParam(mScanAreaParam, position)
            if (scanAreaHelper != null
                && scanAreaHelper!!.drawState == 0
                && !isInputNull()
            ) {
                completeDrawArea(getScanAreaParam())
            }
        }
    }


    private fun getTrimZero(d: Double): String {
        // Whole values drop the decimal part, so 5.0 shows "5", while 5.5 shows "5.5".
        return if (d % 1 > 0) "$d" else "${d.toInt()}"
    }

    /**
     * Checks the fields in a fixed order and stops at the first for which ViewUtil.showToastNull
     * returns true. Later fields are therefore not checked, and true means the input is
     * incomplete.
     */
    private fun isInputNull(): Boolean {
        var isNull = ViewUtil.showToastNull(ed_sensor_width, R.string.toast_et_sensor_with)
        if (!isNull) {
            isNull = ViewUtil.showToastNull(ed_sensor_height, R.string.toast_et_sensor_height)
            if (!isNull) {
                isNull = ViewUtil.showToastNull(ed_picture_width, R.string.toast_et_picture_with)
                if (!isNull) {
                    isNull = ViewUtil.showToastNull(ed_picture_height, R.string.toast_et_picture_height)
                    if (!isNull) {
                        isNull = ViewUtil.showToastNull(ed_focal_length, R.string.toast_et_focal)
                        if (!isNull) {
                            isNull = ViewUtil.showToastNull(ed_front, R.string.toast_et_front)
                            if (!isNull) {
                                isNull = ViewUtil.showToastNull(ed_side, R.string.toast_et_side)
                                if (!isNull) {
                                    isNull = ViewUtil.showToastNull(ed_grid_angle, R.string.toast_et_grid_angle)
                                    if (!isNull) {
                                        isNull = ViewUtil.showToastNull(ed_speed, R.string.toast_et_speed)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Profile height is required only when profile mode is on, and then only one of altitude
        // or ground resolution is required, chosen by isAltitudeSelect.
        if (mScanAreaParam.isProfile) {
            if (!isNull)
                isNull = ViewUtil.showToastNull(ed_profile_height, R.string.toast_et_profile_height)
        }
        if (mScanAreaParam.isAltitudeSelect) {//拍照高度
            if (!isNull) {
                isNull = ViewUtil.showToastNull(ed_altitude, R.string.toast_et_altitude)
            }
        } else {//地面分辨率
            if (!isNull) {
                isNull = ViewUtil.showToastNull(ed_ground_px, R.string.toast_et_ground)
            }
        }
        if (!isNull) {
            isNull = ViewUtil.showToastNull(ed_border_dis, R.string.toast_et_border)
        }
        return isNull
    }

    /**
     * Called by the helper as well as from onResume. Complete is enabled with more than two points
     * while not completed, and delete is enabled when a marker is selected (index not -1).
     * isSelected is set to the opposite of each enabled state. The summary is visible only in the
     * completed state.
     */
    override fun updateUi(helper: MapScanAreaHelper) {
        var isCanDraw = helper.latLngList.size > 2 && helper.drawState != 0
        tv_complete_draw_area?.isEnabled = isCanDraw
        tv_complete_draw_area?.isSelected = !isCanDraw
        var isCanDel = helper.indexSelectMarker != -1
        tv_delete_draw_area?.isEnabled = isCanDel
        tv_delete_draw_area?.isSelected = !isCanDel
        tv_calc_result?.visibility = if (helper.drawState != 0) View.GONE else View.VISIBLE
    }

    override fun setDrone(drone: Drone) {
    }

    companion object {
        private const val TAG = "CustomScanAreaFragment"

        /**
         * The argument bundle is attached only for a non-null parameter; with null, initView keeps
         * the stored or default parameters.
         */
        fun getInstance(scanAreaParam: ScanAreaParam?): CustomScanAreaFragment {
            var fragment = CustomScanAreaFragment()
            scanAreaParam?.run {
                var bundle = Bundle()
                bundle.putSerializable("param", scanAreaParam)
                fragment.arguments = bundle
            }

            return fragment
        }
    }
}
