/*
 * Shows and edits flight settings for one drone. App-side values (take-off altitude, maximum and
 * cruise altitude, speed, follow mode, land-point mode) are written both to
 * MmcPreference-delegated properties and to AppConfig. Onboard parameters (geofence action, radius
 * and height, safe altitude, the three failsafe actions) are sent to the drone. parseDroneFlyParam
 * copies the drone's parameter queue into fields and views; seek bars, text boxes and dropdown
 * popups then feed compareValueOfParam, which sends a parameter-set message only for a changed
 * value. Drone-bound actions need a heartbeat status of 4, else a short-lived message appears;
 * initView needs the inflated view, and each popup is built on first use and reused.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.DroneFlyParameter
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MmcPreference
import com.jalrivio.pro.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * One instance serves as seek bar, click and editor-action listener for every control it
 * registers, including rows inside its popups. Each callback branches on the view id, so a new
 * control needs both a listener registration and a matching branch.
 */
class FlySetupFragment  : BaseFragment(), SeekBar.OnSeekBarChangeListener, View.OnClickListener,TextView.OnEditorActionListener {

    var mFullVoltageParam: DroneFlyParameter.Parameter? = null
    var mLowVoltageParam: DroneFlyParameter.Parameter? = null
    /**
     * This field, mGeoRadiusParam, mGeoHeightParam, mSafeAlt, mRcTroubleModeParam,
     * mGcsLoseModeParam and mLowVoltageProtectModeParam are filled by parseDroneFlyParam. While
     * one is null, compareValueOfParam sends nothing for it. When a send happens, the object's
     * value is overwritten first, so the field then holds the last requested value rather than a
     * confirmed one.
     */
    var mGeoTriggerParam: DroneFlyParameter.Parameter? = null
    var mTakeOffSpeedParam: DroneFlyParameter.Parameter? = null
    var mGeoRadiusParam: DroneFlyParameter.Parameter? = null
    var mGeoHeightParam: DroneFlyParameter.Parameter? = null
    var mSafeAlt: DroneFlyParameter.Parameter? = null
    var mRadarWarnDistanceParam: DroneFlyParameter.Parameter? = null
    var mGoBackAltitudeParam: DroneFlyParameter.Parameter? = null
    var mThrottleTroubleThresholdParam: DroneFlyParameter.Parameter? = null
    var mRcTroubleModeParam: DroneFlyParameter.Parameter? = null
    var mGcsLoseModeParam: DroneFlyParameter.Parameter? = null
    var mLowVoltageProtectModeParam: DroneFlyParameter.Parameter? = null

    /**
     * Points at whichever popup was last built or toggled, even if that toggle closed it. hidePop
     * and hidePopupWindow dismiss through this reference.
     */
    var mCurrentShowPopupWindow: PopupWindow? = null

    /**
     * Each popup is created on its first show and kept for reuse. Its rows carry an Int tag that
     * onClick turns into a mode index.
     */
    var mFlyFollowPopupWindow: PopupWindow? = null
    var mAutoSetupLandPointPopupWindow: PopupWindow? = null
    var mGcsLosePopupWindow: PopupWindow? = null
    var mRcTroublePopupWindow: PopupWindow? = null
    var mLowVoltagePopupWindow: PopupWindow? = null
    var mGeoTriggerModePopupWindow: PopupWindow? = null

    /**
     * Handle of the one-shot timer that hides tv_result. It is kept so a newer message can cancel
     * an older pending hide.
     */
    private var mShowSetupResultDispose: Disposable? = null

    /**
     * These properties delegate reads and writes to MmcPreference, each with a key string and an
     * Int default such as 20 or 500. Handlers write here and to the matching AppConfig field side
     * by side.
     */
    var takeOffAltitude by MmcPreference("com.jalrivio.pro.config.take_off_altitude", 20)
    var flyMaxAltitude by MmcPreference("com.jalrivio.pro.config.max_fly_altitude", 500)
    var flySpeed by MmcPreference("com.jalrivio.pro.config.fly_speed", 20)
    var flyAltitude by MmcPreference("com.jalrivio.pro.config.fly_altitude", 20)
    var flyFollowMode by MmcPreference("com.jalrivio.pro.config.fly_follow_mode", 1)
    var landPointAutoAddMode by MmcPreference("com.jalrivio.pro.config.land_auto_add", 0)

    /**
     * Stores the drone in the base-class field. The heartbeat checks, the flying check and every
     * send in this class read that field.
     */
    override fun setDrone(drone: Drone) {
        super.mDrone = drone
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_fly_setup, container, false)
        // The root view is tagged with TAG, the same string used for logging.
        view.tag = TAG
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initView looks up controls through the fragment's view, which exists only after
        // onCreateView has returned. Called earlier, every lookup would yield null and the safe
        // calls would silently skip all setup.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows message in tv_result and hides it again about two seconds later. Observable.interval
     * first emits after its 2-second period, and the subscriber disposes its own subscription on
     * that first tick, so the interval acts as a single delay. A null message is displayed as the
     * text null, because toString is called on the nullable String.
     */
    fun showSetupFlyParameterResult(message: String?){
        // Cancels any pending hide from an earlier call. Otherwise that older timer could hide
        // this new message before its own two seconds had passed.
        mShowSetupResultDispose?.let {
            mShowSetupResultDispose?.dispose()
        }
        // observeOn moves the tick to the main thread, which the visibility change needs.
        mShowSetupResultDispose = Observable.interval(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Disposing on the first tick stops further emissions, so the text is hidden
                    // once, not every two seconds.
                    mShowSetupResultDispose?.dispose()
                    view?.findViewById<TextView>(R.id.tv_result)?.visibility = View.INVISIBLE
                })
        // Text and visibility are set right away, while the timer above only runs the hide later.
        view?.findViewById<TextView>(R.id.tv_result)?.text = message.toString()
        view?.findViewById<TextView>(R.id.tv_result)?.visibility = View.VISIBLE
    }

    /**
     * Replaces mDrone. It then copies only the geo trigger mode, safe altitude, geo height, geo
     * radius and the three failsafe entries into fields and the view. Other names in the queue are
     * ignored.
     */
    fun parseDroneFlyParam(drone: Drone?) {
        mDrone = drone
        // The queue is read by position with size() and valueAt(i), so entries are handled in the
        // queue's own index order. If a name appears more than once, the later entry overwrites
        // the field and view text.
        val  mParametersQueue = mDrone?.mDroneFlyParameter?.mParametersQueue
        Log.d(TAG, "size: ${mParametersQueue?.size()}")
        // With no drone or no queue, nothing below runs, but mDrone has already been replaced.
        mParametersQueue?.let {
            for (i in 0 until mParametersQueue.size()) {
                val param = mParametersQueue.valueAt(i)
                val name = param?.name
                // Entries with a null name are skipped; names outside the seven handled constants
                // fall through the when unchanged.
                name?.let {
                    when (name) {
                        GEO_TRIGGER_MODE -> {
                            // Any exception in this branch is printed and the loop moves on to the
                            // next entry, leaving the geofence mode text as it was.
                            try {
                                mGeoTriggerParam = param
                                val actValue = param?.value
                                // the mode is stored as the raw bits of the float value
                                val index = java.lang.Float.floatToIntBits(actValue!!)
                                // Indices 0 to 4 map to the mode strings; for example, a value
                                // whose bits are 2 maps to one of the two hold strings. Any other
                                // bit pattern, such as that of an ordinary float like 2.0, falls
                                // to the no_landing_parameter text.
                                val tvGeoTriggerMode = getGeoTriggerModeStrFromIndex(index)
                                view?.findViewById<TextView>(R.id.tv_geo_trigger_mode_value)?.text = tvGeoTriggerMode
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        SAFE_ALT -> {
                            mSafeAlt = param
                            val actValue = param.value
                            // The float is shown with Kotlin's toString, so 30 appears as 30.0.
                            // prepareSendSetupThresholdParameter later parses this text back with
                            // toFloat.
                            view?.findViewById<EditText>(R.id.ed_safe_alt)?.setText(actValue.toString())
                        }
                        GEO_HEIGHT -> {
                            mGeoHeightParam = param
                            val actValue = param.value
                            view?.findViewById<EditText>(R.id.ed_geo_height)?.setText(actValue.toString())
                        }
                        GEO_RADIUS -> {
                            mGeoRadiusParam = param
                            val actValue = param.value
                            view?.findViewById<EditText>(R.id.ed_geo_radius)?.setText(actValue.toString())
                        }
                        FS_GCS_ENABLE -> {
                            mGcsLoseModeParam = param
                            // toInt truncates the float, so 1.0 becomes 1 and shows the go-back
                            // text. Values outside 0..2 show no_landing_parameter.
                            view?.findViewById<TextView>(R.id.tv_current_gcs_lose_value)?.text = getGcsOrRcSetupStrFromIndex(param.value.toInt())
                        }
                        FS_THR_ENABLE -> {
                            mRcTroubleModeParam = param
                            // Uses the same 0..2 mapping as the ground-station failsafe above.
                            view?.findViewById<TextView>(R.id.tv_current_rc_trouble_value)?.text = getGcsOrRcSetupStrFromIndex(param.value.toInt())
                        }
                        FS_BATT_ENABLE -> {
                            mLowVoltageProtectModeParam = param
                            // Low-voltage indices use their own order: 1 is land and 2 is return
                            // to origin, the reverse of the rc and gcs options at those positions.
                            view?.findViewById<TextView>(R.id.tv_current_low_voltage_protect_value)?.text = getLowVoltageProtectSetupStrFromIndex(param.value.toInt())
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills controls from AppConfig, not from the preference properties, then attaches listeners.
     * Seek bar progress is set before setOnSeekBarChangeListener runs, so these first assignments
     * do not reach onProgressChanged or rewrite any stored value.
     */
    private fun initView() {
        val content = view?.findViewById<ScrollView>(R.id.sv_content)
        content?.scrollBy(0, 0)

        // A SeekBar clamps an assigned progress to its current max, so the bar can show less than
        // the AppConfig value.
        view?.findViewById<SeekBar>(R.id.sbar_default_max_fly_altitude)?.progress = AppConfig.MAX_FLY_ALTITUDE
        view?.findViewById<SeekBar>(R.id.sbar_default_take_off_altitude)?.progress = AppConfig.TAKE_OFF_ALTITUDE
        view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)?.progress = AppConfig.FLY_ALTITUDE
        view?.findViewById<SeekBar>(R.id.sbar_default_fly_speed)?.progress = AppConfig.FLY_SPEED

        view?.findViewById<TextView>(R.id.tv_current_take_off_value)?.text = "${AppConfig.TAKE_OFF_ALTITUDE}m"

        // Any index other than 1 shows the not-following text.
        view?.findViewById<TextView>(R.id.tv_current_fly_follow_value)?.text = "${getFlyFollowSetupStrFromIndex(AppConfig.FLY_FOLLOW_MODE)}"
        view?.findViewById<EditText>(R.id.ed_max_fly_altitude)?.setText("${AppConfig.MAX_FLY_ALTITUDE}")

        view?.findViewById<TextView>(R.id.tv_auto_add_land)?.text = "${getAddAutoLandPointStrFromIndex(AppConfig.FLY_LAND_POINT_AUTO)}"
        view?.findViewById<EditText>(R.id.ed_fly_altitude)?.setText("${AppConfig.FLY_ALTITUDE}")
        view?.findViewById<EditText>(R.id.ed_fly_speed)?.setText("${AppConfig.FLY_SPEED}")

        // All seven boxes route IME actions to onEditorAction. Only fly speed, max fly altitude
        // and fly altitude have a branch there; for the others, Done only hides the keyboard and
        // moves the cursor.
        view?.findViewById<EditText>(R.id.ed_max_fly_altitude)?.setOnEditorActionListener( this )
        view?.findViewById<EditText>(R.id.ed_fly_altitude)?.setOnEditorActionListener( this )
        view?.findViewById<EditText>(R.id.ed_fly_speed)?.setOnEditorActionListener( this )
        view?.findViewById<EditText>(R.id.ed_low_voltage)?.setOnEditorActionListener( this )
        view?.findViewById<EditText>(R.id.ed_full_voltage)?.setOnEditorActionListener( this )
        view?.findViewById<EditText>(R.id.ed_go_back_altitude)?.setOnEditorActionListener( this )
        view?.findViewById<EditText>(R.id.ed_land_speed)?.setOnEditorActionListener( this )

        view?.findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener( this )

        // Tapping a row toggles its popup; rows inside the popups get this listener later, when
        // each popup is built.
        view?.findViewById<RelativeLayout>(R.id.ll_fly_follow)?.setOnClickListener( this )
        view?.findViewById<RelativeLayout>(R.id.ll_gcs_lose)?.setOnClickListener( this )
        view?.findViewById<RelativeLayout>(R.id.ll_rc_trouble)?.setOnClickListener( this )
        view?.findViewById<RelativeLayout>(R.id.ll_low_voltage_protect)?.setOnClickListener( this )
        view?.findViewById<RelativeLayout>(R.id.ll_auto_add_land)?.setOnClickListener( this )
        view?.findViewById<TextView>(R.id.tv_reboot)?.setOnClickListener( this )
        view?.findViewById<RelativeLayout>(R.id.ll_geo_trigger_mode)?.setOnClickListener( this )

        view?.findViewById<SeekBar>(R.id.sbar_default_max_fly_altitude)?.setOnSeekBarChangeListener( this )
        view?.findViewById<SeekBar>(R.id.sbar_default_take_off_altitude)?.setOnSeekBarChangeListener( this )
        view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)?.setOnSeekBarChangeListener( this )
        view?.findViewById<SeekBar>(R.id.sbar_default_fly_speed)?.setOnSeekBarChangeListener( this )
    }

    /**
     * Only IME_ACTION_DONE is handled, and every path returns false. The editor therefore still
     * performs its default Done handling after this code runs.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        when(actionId){
            EditorInfo.IME_ACTION_DONE -> {
                KeyboardUtils.hideSoftInput(activity)
                hideSystemStatusUi()
                // Moves the cursor to the end of the text, which the handler may have just
                // replaced.
                if (v is EditText) v.setSelection(v.text.length)
                val value = "${v?.text}"
                // An empty box leaves all settings unchanged.
                if (TextUtils.isEmpty(value)) return false
                try {
                    // Text that is not an integer, such as 12.5, throws here. The empty catch
                    // below swallows it, so nothing is saved or reset.
                    val castedSetup = value!!.toInt()
                    // Only the upper bound is checked. Above max, the given seek bar is set to
                    // max, a toast shows the rejected number, and false tells the caller to apply
                    // its fallback. At or below max the value is accepted.
                    val checkProgress: (setup: Int, max: Int, sbar: SeekBar) -> Boolean = { setup: Int, max: Int, sbar: SeekBar ->
                        if (setup > max) {
                            sbar.progress = max
                            mCtx?.let { ctx ->
                                ToastUtils.showShortToast(ctx, ctx.getString(R.string.fly_setup_out_range) + " ($setup)")
                            }
                            false
                        } else true
                    }
                    when(v?.id){
                        R.id.ed_fly_speed -> {
                            // Example: entering 35 fails the check against 20, so the else branch
                            // writes 20 to the box, the bar and AppConfig.FLY_SPEED. Because the
                            // bar has a listener, a change in progress also reaches
                            // onProgressChanged, which stores flySpeed.
                            if (checkProgress(castedSetup, 20, view?.findViewById<SeekBar>(R.id.sbar_default_fly_speed)!!)) {
                                flySpeed = castedSetup
                                view?.findViewById<SeekBar>(R.id.sbar_default_fly_speed)?.progress = castedSetup
                                AppConfig.FLY_SPEED = castedSetup
                                view?.findViewById<EditText>(R.id.ed_fly_speed)?.setText(castedSetup.toString())
                            } else {
                                view?.findViewById<EditText>(R.id.ed_fly_speed)?.setText("20")
                                view?.findViewById<SeekBar>(R.id.sbar_default_fly_speed)?.progress = 20
                                AppConfig.FLY_SPEED = 20
                            }
                        }
                        R.id.ed_max_fly_altitude -> {
                            // Example: 1200 is over 1000, so all three stores are set to 1000.
                            // Setting this bar's progress also runs onProgressChanged, which
                            // resets the fly-altitude bar's max to the lower of the new value and
                            // 500.
                            if (checkProgress(castedSetup, 1000, view?.findViewById<SeekBar>(R.id.sbar_default_max_fly_altitude)!!)) {
                                flyMaxAltitude = castedSetup
                                view?.findViewById<SeekBar>(R.id.sbar_default_max_fly_altitude)?.progress = castedSetup
                                AppConfig.MAX_FLY_ALTITUDE = castedSetup
                            } else {
                                flyMaxAltitude = 1000
                                view?.findViewById<EditText>(R.id.ed_max_fly_altitude)?.setText("1000")
                                view?.findViewById<SeekBar>(R.id.sbar_default_max_fly_altitude)?.progress = 1000
                                AppConfig.MAX_FLY_ALTITUDE = 1000
                            }
                        }
                        R.id.ed_fly_altitude -> {
                            // The limit is the fly-altitude bar's current max, which
                            // onProgressChanged keeps at the lower of the max altitude and 500.
                            // Example: with a max altitude of 300, entering 400 resets box, bar
                            // and both stores to 300.
                            val maxProgress = view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)!!.max
                            if (checkProgress(castedSetup, maxProgress, view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)!!)) {
                                // AppConfig.FLY_ALTITUDE is not written here directly. The
                                // progress assignment two lines down updates it through
                                // onProgressChanged when that progress actually changes.
                                flyAltitude = castedSetup
                                view?.findViewById<EditText>(R.id.ed_fly_altitude)?.setText(castedSetup.toString())
                                view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)?.progress = castedSetup
                            } else {
                                flyAltitude = view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)!!.max
                                AppConfig.FLY_ALTITUDE = view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)!!.max
                                view?.findViewById<EditText>(R.id.ed_fly_altitude)?.setText(view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)!!.max.toString())
                                view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)?.progress = view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)!!.max
                            }
                        }
                    }
                }catch (e: Exception){
                }

            }
        }
        return false
    }

    /**
     * Row ids open or toggle their popup. Option ids inside a popup carry an Int tag, which
     * updates the displayed text and either stores a local setting or, for drone parameters, goes
     * to compareValueOfParam.
     */
    override fun onClick(v: View?) {
        // Dismisses the tracked popup only when the target popup exists and is hidden, that is,
        // when switching to an already built popup. If the target is still null, because it has
        // never been built, nothing is dismissed.
        val hidePop: (PopupWindow?) -> Unit = { pop ->
            if (pop != null && !pop.isShowing) {
                mCurrentShowPopupWindow?.dismiss()
            }
        }
        when(v?.id){
            R.id.ll_geo_trigger_mode -> {
                hidePop(mGeoTriggerModePopupWindow)
                showGeoTriggerModePopupWindow()
            }

            // Mode tags 0 to 4 are set in showGeoTriggerModePopupWindow. This branch has no
            // heartbeat check of its own; the check happens when the popup is opened.
            R.id.tv_none, R.id.tv_warn, R.id.tv_hold, R.id.tv_back, R.id.tv_terminate -> {
                if (v != null) {
                    val tag = v.getTag()
                    LogUtil.d(TAG, "index=$tag")
                    if (tag is Int) {
                        view?.findViewById<TextView>(R.id.tv_geo_trigger_mode_value)?.text = getGeoTriggerModeStrFromIndex(tag)

                        // The index becomes a float with the same bit pattern, matching how
                        // parseDroneFlyParam reads it. Example: tag 3 gives a float printed as
                        // 4.2E-45, and compareValueOfParam parses that back to the float whose
                        // bits are 3.
                        compareValueOfParam(mGeoTriggerParam, java.lang.Float.intBitsToFloat(tag).toString())
                    }
                }
                mGeoTriggerModePopupWindow?.dismiss()
            }

            R.id.ll_fly_follow ->{
                hidePop(mFlyFollowPopupWindow)
                showFlyFollowSetupPopupWindow()
            }
            // Follow mode is app-side only: no message goes to the drone, and the index is written
            // to both the preference and AppConfig.
            R.id.tv_follow, R.id.tv_un_follow ->{
                if (v != null) {
                    (v.getTag() as? Int)?.let { index ->
                        view?.findViewById<TextView>(R.id.tv_current_fly_follow_value)?.text = getFlyFollowSetupStrFromIndex(index)
                        this.flyFollowMode = index
                        AppConfig.FLY_FOLLOW_MODE = index
                    }
                }
                mFlyFollowPopupWindow?.dismiss()
            }
            R.id.ll_auto_add_land ->{
                hidePop(mAutoSetupLandPointPopupWindow)
                showAutoSetupLandPointPopupWindow()
            }
            // Tag 0 (tv_forbid) means manual operation and tag 1 (tv_add_auto) means automatic, as
            // mapped by getAddAutoLandPointStrFromIndex.
            R.id.tv_add_auto,R.id.tv_forbid -> {
                if (v != null) {
                    (v.getTag() as? Int)?.let { index ->
                        view?.findViewById<TextView>(R.id.tv_auto_add_land)?.text = getAddAutoLandPointStrFromIndex(index)
                        this.landPointAutoAddMode = index
                        AppConfig.FLY_LAND_POINT_AUTO = index

                    }
                }
                mAutoSetupLandPointPopupWindow?.dismiss()
            }

            R.id.ll_gcs_lose ->{
                hidePop(mGcsLosePopupWindow)
                showGcsLosePopupWindow()
            }
            // The heartbeat is checked again at selection time, since the link may change after
            // the popup opened. The tag is sent as a plain number string, so tag 1 becomes 1.0f,
            // unlike the bit-pattern encoding of the geofence mode.
            R.id.tv_gcs_forbidden, R.id.tv_gcs_go_back, R.id.tv_gcs_continue_mission ->{
                val drone = mDrone
                var msg: String? = null
                if (drone != null && drone.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS == 4) {
                    if (v != null) {
                        val tag = v.getTag()
                        LogUtil.d(TAG, "index=$tag")
                        if (tag is Int) {
                            view?.findViewById<TextView>(R.id.tv_current_gcs_lose_value)?.text = getGcsOrRcSetupStrFromIndex(tag)
                            compareValueOfParam(mGcsLoseModeParam, tag.toString())
                        }
                    }
                } else {
                    msg = mCtx?.resources?.getString(R.string.fly_setup_failure)
                    showSetupFlyParameterResult(msg)
                }
                mGcsLosePopupWindow?.dismiss()
            }

            R.id.ll_rc_trouble ->{
                hidePop(mRcTroublePopupWindow)
                showRcTroublePopupWindow()
            }
            // Same flow as the ground-station branch, writing to mRcTroubleModeParam and its text
            // view.
            R.id.tv_rc_forbidden, R.id.tv_rc_go_back, R.id.tv_rc_continue_mission ->{
                val drone = mDrone
                var msg: String? = null
                if (drone != null && drone.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS == 4) {
                    if (v != null) {
                        val tag = v.getTag()
                        LogUtil.d(TAG, "index=$tag")
                        if (tag is Int) {
                            view?.findViewById<TextView>(R.id.tv_current_rc_trouble_value)?.text = getGcsOrRcSetupStrFromIndex(tag)
                            compareValueOfParam(mRcTroubleModeParam, tag.toString())
                        }
                    }
                } else {
                    msg = mCtx?.resources?.getString(R.string.fly_setup_failure)
                    showSetupFlyParameterResult(msg)
                }
                mRcTroublePopupWindow?.dismiss()
            }
            R.id.ll_low_voltage_protect ->{
                hidePop(mLowVoltagePopupWindow)
                showLowVoltagePopupWindow()
            }
            // Same flow again, using the low-voltage 0..2 order and mLowVoltageProtectModeParam.
            R.id.tv_low_v_forbidden, R.id.tv_low_v_return_origin, R.id.tv_low_v_land ->{
                val drone = mDrone
                if (drone != null && drone.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS == 4) {
                    if (v != null) {
                        val tag = v.getTag()
                        LogUtil.d(TAG, "index=$tag")
                        if (tag is Int) {
                            view?.findViewById<TextView>(R.id.tv_current_low_voltage_protect_value)?.text = getLowVoltageProtectSetupStrFromIndex(tag)
                                compareValueOfParam(mLowVoltageProtectModeParam, tag.toString())
                        }
                    }
                } else {
                    val msg: String? = mCtx?.resources?.getString(R.string.fly_setup_failure)
                    showSetupFlyParameterResult(msg)
                }
                mLowVoltagePopupWindow?.dismiss()
            }


            // Reboot needs a heartbeat status of 4 and a drone that is not flying. Only then does
            // a confirmation dialog appear, and the message is sent only from its positive button.
            R.id.tv_reboot -> {
                val drone = mDrone
                var msg: String? = null
                if (drone != null && drone.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS == 4) {
                    // While flying, the method returns before the dialog is built and shows a
                    // toast instead.
                    if (mDrone != null && mDrone?.mDroneState?.isFlying == true) {
                        ToastUtils.showShortToast(mCtx, getString(R.string.fly_setup_reboot_fail_hint))
                        return
                    }
                    MaterialDialog.Builder(mCtx!!)
                            .content(getString(R.string.fly_setup_reboot_hint))
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    // mDrone is read again when the button is pressed, so the
                                    // message goes to whichever drone is set at that moment. The
                                    // same sysid value fills both arguments.
                                    mDrone?.sendData(MAVLinkMessageCreater.create_drone_reboot(mDrone?.getSysid()!!, mDrone?.getSysid()!!))
                                }
                            })
                            .show()

                } else {
                    msg = mCtx?.resources?.getString(R.string.fly_setup_reboot_fail_disconnect_hint)
                    showSetupFlyParameterResult(msg)
                }
            }
            // Sends the geofence radius and height and the safe altitude from their boxes. The
            // geofence mode and failsafe options are sent when picked, not here.
            R.id.tv_confirm -> {
                val drone = mDrone
                if (drone != null && drone.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS == 4) {
                    prepareSendSetupThresholdParameter()
                } else {
                    val msg: String? = mCtx?.resources?.getString(R.string.fly_setup_failure)
                    showSetupFlyParameterResult(msg)
                }
            }
        }
    }

    /**
     * Steps run in order: safe altitude, then radius, then geofence height. The height must exceed
     * the safe altitude by at least 30; otherwise a toast appears and the method returns. Example:
     * height 100 and safe altitude 80 differ by 20, so nothing is sent. With 120 and 80 (a gap of
     * 40), all three go through compareValueOfParam, which skips unchanged values.
     */
    private fun prepareSendSetupThresholdParameter() {
        val value = view?.findViewById<EditText>(R.id.ed_safe_alt)?.text.toString()
        if (!TextUtils.isEmpty(value)) {

           try {
               // Non-numeric text throws inside the try and is printed, skipping only the
               // safe-altitude send; the radius and height steps still run.
               val geoHeight = view?.findViewById<EditText>(R.id.ed_geo_height)?.text.toString().toFloat()
               val safeAltitude = value.toFloat()
               if (geoHeight - safeAltitude < 30) {
                   ToastUtils.showShortToast(mCtx, getString(R.string.fly_setup_geo_altitude_hint))
                   return
               }
               compareValueOfParam(mSafeAlt, value)
           } catch (e: Exception) {
               e.printStackTrace()
           }
        }

        val geoRadius = view?.findViewById<EditText>(R.id.ed_geo_radius)?.text.toString()
        if (!TextUtils.isEmpty(geoRadius)) {
            compareValueOfParam(mGeoRadiusParam, geoRadius)
        }

        // The 30 margin is checked a second time because this step can run even when the
        // safe-altitude block above was skipped.
        val geoHeight = view?.findViewById<EditText>(R.id.ed_geo_height)?.text.toString()
        if (!TextUtils.isEmpty(geoHeight)) {
            try {
                if (geoHeight!!.toFloat() - value.toFloat() < 30) {
                    ToastUtils.showShortToast(mCtx, getString(R.string.fly_setup_geo_altitude_hint))
                    return
                }
                compareValueOfParam(mGeoHeightParam, geoHeight)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * Empty text or the exact string -1 is rejected and only logged. Otherwise the text is parsed
     * as a float and compared with the parameter's current value. Example: a value of 50.0 with
     * text 50 sends nothing; text 60 sets the value to 60.0 and sends it.
     */
    private fun compareValueOfParam(param: DroneFlyParameter.Parameter?, value: String) {
        if (TextUtils.isEmpty(value) || value == "-1") {
            LogUtil.e(TAG, param.toString())
            LogUtil.e(TAG, "${param?.name}:setup param illegal")
            return
        }
        val setupValue = value.toFloat()
        LogUtil.d(TAG, "param:$param")
        LogUtil.d(TAG, "setupValue:$setupValue")
        if (param != null && param.value != setupValue) {
            // The value is changed before sending, so later comparisons treat 60.0 as current even
            // if the drone never accepts it.
            param.value = setupValue
            sendSetupParameter(param)
        }
    }

    /**
     * The parameter is first recorded as mSetupParameter on the drone's parameter holder. Then a
     * parameter-set message is built from the drone's sysid and compid and the parameter's name,
     * value and type. With no drone, nothing is recorded or sent.
     */
    private fun sendSetupParameter(param: DroneFlyParameter.Parameter?) {
        mDrone?.mDroneFlyParameter?.mSetupParameter = param
        val drone = mDrone
        drone?.let {
            LogUtil.d(TAG, param.toString())
            drone.sendData(MAVLinkMessageCreater.create_msg_param_set(drone.getSysid(), drone.getCompid(), param!!.name, param.value, param.type))
        }
    }


    /**
     * 地理围栏模式
     */
    private fun getGeoTriggerModeStrFromIndex(index: Int): String? {
        var forbiddenStr: String? = null
        // Indices 0 to 4 match the tags set on the geofence popup rows and the bit patterns read
        // in parseDroneFlyParam.
        when(index){
            0 -> forbiddenStr = mCtx?.resources?.getString(R.string.geo_trigger_mode_none)
            1 -> forbiddenStr = mCtx?.resources?.getString(R.string.geo_trigger_mode_warn)
            2 -> {
                val currentMode = mDrone
                // For index 2, the hold1 string is chosen when the drone's formMode equals 3,
                // otherwise the plain hold string.
                if (currentMode != null && currentMode.formMode == 3) {
                    forbiddenStr = mCtx?.resources?.getString(R.string.geo_trigger_mode_hold1)
                } else {
                    forbiddenStr = mCtx?.resources?.getString(R.string.geo_trigger_mode_hold)
                }

            }
            3 -> forbiddenStr = mCtx?.resources?.getString(R.string.geo_trigger_mode_back)
            4 -> forbiddenStr = mCtx?.resources?.getString(R.string.geo_trigger_mode_terminate)
            else -> forbiddenStr = mCtx?.resources?.getString(R.string.no_landing_parameter)
        }
        return forbiddenStr
    }

    /**
     * 飞行跟随模式
     */
    private fun getFlyFollowSetupStrFromIndex(index: Int): String? {
        var forbiddenStr: String? = null
        // Only 1 maps to the following text; 0 and any other index give the not-following text.
        when(index){
            0 -> forbiddenStr = mCtx?.resources?.getString(R.string.un_follow)
            1 -> forbiddenStr = mCtx?.resources?.getString(R.string.follow)
            else -> forbiddenStr = mCtx?.resources?.getString(R.string.un_follow)
        }
        return forbiddenStr
    }

    /**
     * 自动添加降落点
     */
    private fun getAddAutoLandPointStrFromIndex(index: Int): String? {
        var forbiddenStr: String? = null
        // Only 1 maps to the automatic text; 0 and any other index give manual operation.
        when(index){
            0 -> forbiddenStr = mCtx?.resources?.getString(R.string.manual_operation)
            1 -> forbiddenStr = mCtx?.resources?.getString(R.string.add_auto)
            else -> forbiddenStr = mCtx?.resources?.getString(R.string.manual_operation)
        }
        return forbiddenStr
    }

    /**
     * 地面站或遥控掉线
     */
    private fun getGcsOrRcSetupStrFromIndex(index: Int): String? {
        var forbiddenStr: String? = null
        // Shared by the gcs and rc popups, whose rows are tagged 0, 1 and 2 in this order.
        when(index){
            0 -> forbiddenStr = mCtx?.resources?.getString(R.string.forbidden)
            1 -> forbiddenStr = mCtx?.resources?.getString(R.string.aways_go_back)
            2 -> forbiddenStr = mCtx?.resources?.getString(R.string.continue_mission)
            else -> forbiddenStr = mCtx?.resources?.getString(R.string.no_landing_parameter)
        }
        return forbiddenStr
    }


    /**
     * 低压保护
     */
    private fun getLowVoltageProtectSetupStrFromIndex(index: Int): String? {
        var forbiddenStr: String? = null
        // Matches the tags in showLowVoltagePopupWindow: tv_low_v_land is 1 and
        // tv_low_v_return_origin is 2.
        when(index){
            0 -> forbiddenStr = mCtx?.resources?.getString(R.string.forbidden)
            1 -> forbiddenStr = mCtx?.resources?.getString(R.string.land)
            2 -> forbiddenStr = mCtx?.resources?.getString(R.string.return_origin)
            else -> forbiddenStr = mCtx?.resources?.getString(R.string.no_landing_parameter)
        }
        return forbiddenStr
    }

    /**
     * Opens only while the heartbeat status is 4, otherwise it shows the failure message. After
     * the first build, each call toggles the same popup and marks it as current. The first build
     * takes the row's width, tags the five rows 0 to 4, and shows the popup 4 pixels below the
     * row.
     */
    private fun showGeoTriggerModePopupWindow() {
        val drone = mDrone
        var msg: String? = null
        if (drone == null || drone.mDroneHeartbeat?.CURRENT_HEARTBEAT_STATUS != 4) {
            msg = mCtx?.resources?.getString(R.string.fly_setup_failure)
            showSetupFlyParameterResult(msg)
            return
        }

        if (mGeoTriggerModePopupWindow != null) {
            if (mGeoTriggerModePopupWindow != null && mGeoTriggerModePopupWindow!!.isShowing) {
                mGeoTriggerModePopupWindow?.dismiss()
            } else {
                mGeoTriggerModePopupWindow?.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_geo_trigger_mode), 0, 4)
            }
            // The popup is recorded as current even when this call has just dismissed it.
            mCurrentShowPopupWindow = mGeoTriggerModePopupWindow
            return
        }

        mGeoTriggerModePopupWindow = PopupWindow()
        // Width is measured once, when the popup is built, and is not refreshed on later shows.
        val gcsWindowWidth = view?.findViewById<RelativeLayout>(R.id.ll_geo_trigger_mode)?.width
        mGeoTriggerModePopupWindow?.width = gcsWindowWidth!!
        mGeoTriggerModePopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Lets a touch outside the popup dismiss it, without needing a row click.
        mGeoTriggerModePopupWindow?.isOutsideTouchable = true
        val popView = layoutInflater.inflate(R.layout.popup_geo_trigger_mode, null, false)
        popView.findViewById<TextView>(R.id.tv_none)?.apply {
            this.tag = 0
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_warn)?.apply {
            tag = 1
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_hold)?.apply {
            tag = 2
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_back)?.apply {
            tag = 3
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_terminate)?.apply {
            tag = 4
            setOnClickListener(this@FlySetupFragment)
        }
        mGeoTriggerModePopupWindow?.contentView = popView
        mCurrentShowPopupWindow = mGeoTriggerModePopupWindow
        mGeoTriggerModePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_geo_trigger_mode), 0, 4)
    }

    /**
     * Unlike the geofence popup, this one is app-side and needs no heartbeat check. It follows the
     * same build-once-then-toggle pattern.
     */
    private fun showAutoSetupLandPointPopupWindow() {
        if (mAutoSetupLandPointPopupWindow != null) {
            if (mAutoSetupLandPointPopupWindow!!.isShowing) {
                mAutoSetupLandPointPopupWindow?.dismiss()
            } else {
                mAutoSetupLandPointPopupWindow?.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_auto_add_land), 0, 4)
            }
            mCurrentShowPopupWindow = mAutoSetupLandPointPopupWindow
            return
        }
        mAutoSetupLandPointPopupWindow = PopupWindow()
        val gcsWindowWidth = view?.findViewById<RelativeLayout>(R.id.ll_auto_add_land)?.width
        mAutoSetupLandPointPopupWindow?.width = gcsWindowWidth!!
        mAutoSetupLandPointPopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mAutoSetupLandPointPopupWindow?.isOutsideTouchable = true
        val popView = layoutInflater.inflate(R.layout.popup_auto_setup_land, null, false)
        popView.findViewById<TextView>(R.id.tv_forbid)?.apply {
            tag = 0
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_add_auto)?.apply {
            tag =  1
            setOnClickListener(this@FlySetupFragment)
        }
        mAutoSetupLandPointPopupWindow?.contentView = popView
        mCurrentShowPopupWindow = mAutoSetupLandPointPopupWindow
        mAutoSetupLandPointPopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_auto_add_land), 0, 4)
    }

    /**
     * Same build-once-then-toggle pattern, with un-follow tagged 0 and follow tagged 1 to match
     * getFlyFollowSetupStrFromIndex.
     */
    private fun showFlyFollowSetupPopupWindow() {
        if (mFlyFollowPopupWindow != null) {
            if (mFlyFollowPopupWindow!!.isShowing) {
                mFlyFollowPopupWindow?.dismiss()
            } else {
                mFlyFollowPopupWindow?.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_fly_follow), 0, 4)
            }
            mCurrentShowPopupWindow = mFlyFollowPopupWindow
            return
        }
        mFlyFollowPopupWindow = PopupWindow()
        val gcsWindowWidth = view?.findViewById<RelativeLayout>(R.id.ll_fly_follow)?.width
        mFlyFollowPopupWindow?.width = gcsWindowWidth!!
        mFlyFollowPopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mFlyFollowPopupWindow?.isOutsideTouchable = true
        val popView = layoutInflater.inflate(R.layout.popup_fly_setup_follow, null, false)
        popView.findViewById<TextView>(R.id.tv_un_follow)?.apply {
            tag = 0
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_follow)?.apply {
            tag =  1
            setOnClickListener(this@FlySetupFragment)
        }
        mFlyFollowPopupWindow?.contentView = popView
        mCurrentShowPopupWindow = mFlyFollowPopupWindow
        mFlyFollowPopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_fly_follow), 0, 4)
    }


    /**
     * Opening is not gated on the heartbeat; the check happens in onClick when an option is
     * chosen. The toggle tests isShowing in the reverse order of the popups above, with the same
     * result.
     */
    private fun showLowVoltagePopupWindow() {
        if (mLowVoltagePopupWindow != null) {
            if (!mLowVoltagePopupWindow!!.isShowing) {
                mLowVoltagePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_low_voltage_protect), 0, 4)
            } else {
                mLowVoltagePopupWindow?.dismiss()
            }
            mCurrentShowPopupWindow = mLowVoltagePopupWindow
            return
        }
        mLowVoltagePopupWindow = PopupWindow()
        val gcsWindowWidth = view?.findViewById<RelativeLayout>(R.id.ll_low_voltage_protect)?.width
        mLowVoltagePopupWindow?.width = gcsWindowWidth!!
        mLowVoltagePopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mLowVoltagePopupWindow?.isOutsideTouchable = true
        val popView = layoutInflater.inflate(R.layout.popup_fly_setup_low_voltage, null, false)
        popView.findViewById<TextView>(R.id.tv_low_v_forbidden)?.apply {
            tag = 0
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_low_v_land)?.apply {
            tag = 1
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_low_v_return_origin)?.apply {
            tag = 2
            setOnClickListener(this@FlySetupFragment)
        }
        mLowVoltagePopupWindow?.contentView = popView
        mCurrentShowPopupWindow = mLowVoltagePopupWindow
        mLowVoltagePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_low_voltage_protect), 0, 4)
    }
    /**
     * Same build-once-then-toggle pattern as the low-voltage popup, for the rc failsafe rows
     * tagged 0 to 2.
     */
    private fun showRcTroublePopupWindow() {
        if (mRcTroublePopupWindow != null) {
            if (!mRcTroublePopupWindow!!.isShowing) {
                mRcTroublePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_rc_trouble), 0, 4)
            } else {
                mRcTroublePopupWindow?.dismiss()
            }
            mCurrentShowPopupWindow = mRcTroublePopupWindow
            return
        }
        mRcTroublePopupWindow = PopupWindow()
        val gcsWindowWidth = view?.findViewById<RelativeLayout>(R.id.ll_rc_trouble)?.width
        Log.d(TAG, "gcsWindowWidth=$gcsWindowWidth")
        mRcTroublePopupWindow?.width = gcsWindowWidth!!
        mRcTroublePopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mRcTroublePopupWindow?.isOutsideTouchable = true
        val popView = layoutInflater.inflate(R.layout.popup_fly_setup_rc, null, false)
        popView.findViewById<TextView>(R.id.tv_rc_forbidden)?.apply {
            tag = 0
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_rc_go_back)?.apply {
            tag = 1
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_rc_continue_mission)?.apply {
            tag = 2
            setOnClickListener(this@FlySetupFragment)
        }
        mRcTroublePopupWindow?.contentView = popView
        mCurrentShowPopupWindow = mRcTroublePopupWindow
        mRcTroublePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_rc_trouble), 0, 4)
    }

    /**
     * Same pattern for the ground-station failsafe rows, whose tags match
     * getGcsOrRcSetupStrFromIndex.
     */
    private fun showGcsLosePopupWindow() {
        if (mGcsLosePopupWindow != null) {
            if (!mGcsLosePopupWindow!!.isShowing) {
                mGcsLosePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_gcs_lose), 0, 4)
            } else {
                mGcsLosePopupWindow?.dismiss()
            }
            mCurrentShowPopupWindow = mGcsLosePopupWindow
            return
        }
        mGcsLosePopupWindow = PopupWindow()
        val gcsWindowWidth = view?.findViewById<RelativeLayout>(R.id.ll_gcs_lose)?.width
        Log.d(TAG, "gcsWindowWidth=$gcsWindowWidth")
        mGcsLosePopupWindow?.width = gcsWindowWidth!!
        mGcsLosePopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mGcsLosePopupWindow?.isOutsideTouchable = true
        val popView = layoutInflater.inflate(R.layout.popup_fly_setup_gcs, null, false)
        popView.findViewById<TextView>(R.id.tv_gcs_forbidden)?.apply {
            tag = 0
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_gcs_go_back)?.apply {
            tag = 1
            setOnClickListener(this@FlySetupFragment)
        }
        popView.findViewById<TextView>(R.id.tv_gcs_continue_mission)?.apply {
            tag = 2
            setOnClickListener(this@FlySetupFragment)
        }
        mGcsLosePopupWindow?.contentView = popView
        mCurrentShowPopupWindow = mGcsLosePopupWindow
        mGcsLosePopupWindow!!.showAsDropDown(view?.findViewById<RelativeLayout>(R.id.ll_gcs_lose), 0, 4)
    }



    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Runs for both user drags and programmatic progress changes, because fromUser is ignored.
     * Setting an EditText's text here does not call onEditorAction, which reacts only to IME
     * actions.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when(seekBar?.id){
            R.id.sbar_default_max_fly_altitude -> {
                flyMaxAltitude = progress
                AppConfig.MAX_FLY_ALTITUDE = progress
                view?.findViewById<EditText>(R.id.ed_max_fly_altitude)?.setText("$progress")
                // Caps the fly-altitude bar's max at the lower of this progress and 500. Example:
                // 300 gives the label 300 m and a max of 300; 800 gives the label 500 m and a max
                // of 500.
                if (progress < DEFULT_FLY_ALTITUDE) {
                    view?.findViewById<TextView>(R.id.tv_sbar_fly_altitude_value)?.text = "$progress m"
                    view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)?.max = progress
                } else {
                    view?.findViewById<TextView>(R.id.tv_sbar_fly_altitude_value)?.text = "${DEFULT_FLY_ALTITUDE} m"
                    view?.findViewById<SeekBar>(R.id.sbar_default_fly_altitude)?.max = DEFULT_FLY_ALTITUDE
                }
            }
            R.id.sbar_default_fly_altitude ->{
                // Progress above the stored max altitude is refused with a toast and nothing is
                // saved. The bar itself keeps the refused position.
                if (progress > flyMaxAltitude) {
                    mCtx?.let {
                        ToastUtils.showShortToast(mCtx, resources.getString(R.string.setup_fail_not_out_range))
                    }
                } else {
                    view?.findViewById<EditText>(R.id.ed_fly_altitude)?.setText("$progress")
                    flyAltitude = progress
                    AppConfig.FLY_ALTITUDE = progress
                }

            }
            // Take-off altitude has no text box, only the label, and it is stored both in the
            // preference and in AppConfig.
            R.id.sbar_default_take_off_altitude -> {
                view?.findViewById<TextView>(R.id.tv_current_take_off_value)?.text = "$progress m"
                takeOffAltitude = progress
                AppConfig.TAKE_OFF_ALTITUDE = progress
            }
            R.id.sbar_default_fly_speed -> {
                view?.findViewById<EditText>(R.id.ed_fly_speed)?.setText("$progress")
                flySpeed = progress
                AppConfig.FLY_SPEED = progress
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Dismisses whichever popup was last recorded as current; calling it with no popup built does
     * nothing.
     */
    fun hidePopupWindow() {
        mCurrentShowPopupWindow?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.d(TAG, "onHiddenChanged")
    }

    companion object {
        /**
         * Used both as the log tag and as the root view's tag set in onCreateView.
         */
        private var TAG = "FlySetupFragment"

        /**
         * Returns a new fragment on every call; no instance is cached.
         */
        fun INSTANCE(): FlySetupFragment {
            return FlySetupFragment()
        }

        /**
         * The fly-altitude bar never gets a max above this value, as applied in onProgressChanged.
         */
        const val DEFULT_FLY_ALTITUDE = 500
        const val MAX_FLY_ALTITUDE = 1000
        const val DEFULT_FLY_SPEED = 20

        const val AVOID_MARGIN = "AVOID_MARGIN"

        const val FULL_BATT_VOL = "FULL_BATT_VOL"

        //地理围栏半径
        const val GEO_RADIUS = "GF_MAX_HOR_DIST"
        //地理围栏高度
        const val GEO_HEIGHT = "GF_MAX_VER_DIST"
        //地理围栏模式
        const val GEO_TRIGGER_MODE = "GF_ACTION"

        //地面站失控保护
        const val FS_GCS_ENABLE = "FS_GCS_ENABLE"
        //遥控器失控保护
        const val FS_THR_ENABLE = "FS_THR_ENABLE"
        const val FS_THR_VALUE = "FS_THR_VALUE"

        //电池保护
        const val FS_BATT_ENABLE = "BATT_FS_LOW_ACT"
        const val FS_BATT_VOLTAGE = "BATT_LOW_VOLT"
        /**
         * This name and the geofence and failsafe names above are the ones parseDroneFlyParam
         * matches against each queue entry's name.
         */
        const val SAFE_ALT = "VT_SAFE_ALT"

        //RTL返航高度
        const val RTL_ALT = "RTL_ALT"

        //降落速度
        const val LAND_SPEED = "LAND_SPEED"
    }
}
