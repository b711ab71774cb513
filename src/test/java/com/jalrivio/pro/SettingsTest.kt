package com.jalrivio.pro

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.maps.AMap
import com.amap.api.maps.model.UrlTileProvider
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.DroneFlyParameter
import com.jalrivio.pro.map.AMapImpl
import com.jalrivio.pro.ui.fragment.ControlSetupFragment
import com.jalrivio.pro.ui.fragment.DebugDroneParameterFragment
import com.jalrivio.pro.ui.fragment.FlySetupFragment
import com.jalrivio.pro.ui.fragment.paddle.FourPaddleCheckFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class SettingsTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close()
    }

    /**
     * Starts the screen and waits for the link: the screen's presenter starts on a 1 s timer, and
     * a screen closed before that would still open the serial link later, in the next test.
     */
    private fun start() = Harness().also { h = it }.also { h -> h.waitUntil { h.connected() } }

    /** Closes the screen and starts it again in the same process. */
    private fun restart(old: Harness): Harness {
        old.close()
        h = null
        return start()
    }

    /** Connects and waits until the flight parameters are loaded. */
    private fun loaded(): Harness {
        val h = start()
        h.waitUntil { h.activity.mDrone.mDroneFlyParameter.paramStatus == DroneFlyParameter.PARAM_FINISH }
        h.waitUntil { h.activity.findViewById<View>(R.id.iv_setup).visibility == View.VISIBLE }
        return h
    }

    private fun Harness.connectedNormal(): Harness {
        waitUntil { connected() && activity.mDrone.mDroneHeartbeat.CURRENT_HEARTBEAT_STATUS == 4 }
        return this
    }

    private fun Harness.string(id: Int) = activity.getString(id)

    private fun <T : View> Harness.view(id: Int): T = activity.findViewById(id)

    private fun Harness.click(id: Int) = assertTrue(view<View>(id).performClick())

    /** Opens the settings drawer (the setup icon) and selects the tab with this title. */
    private fun Harness.openTab(title: String) {
        click(R.id.iv_setup)
        val tabs = view<TabLayout>(R.id.tb_layout)
        waitUntil { (0 until tabs.tabCount).any { tabs.getTabAt(it)!!.text == title } }
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.select()
        waitUntil { true }
    }

    private fun Harness.tabTitle(index: Int) = activity.resources.getStringArray(R.array.tab_names)[index]

    private inline fun <reified T : Fragment> Harness.fragment(): T =
        activity.supportFragmentManager.fragments.first { it is T } as T

    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    private fun Harness.confirmMaterialDialog() {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
    }

    private fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.jalrivio.pro.config", Context.MODE_PRIVATE)

    /** Lays a list out so its rows exist, and returns the row showing this text. */
    private fun RecyclerView.rowWithText(text: String): View {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 2000)
        return (0 until childCount).map { getChildAt(it) }.first { row ->
            fun has(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
                (v is android.view.ViewGroup && (0 until v.childCount).any { has(v.getChildAt(it)) })
            has(row)
        }
    }

    /** After connecting, the parameters are read by name, the bar completes and the tab is filled. */
    @Test
    fun parametersLoadAfterConnect() {
        val h = loaded()
        val queue = h.activity.mDrone.mDroneFlyParameter.mParametersQueue!!
        val loaded = (0 until queue.size()).associate { queue.valueAt(it).name to queue.valueAt(it).value }
        assertEquals(listOf("VT_SAFE_ALT", "GF_MAX_HOR_DIST", "GF_MAX_VER_DIST", "GF_ACTION",
            "FS_GCS_ENABLE", "FS_THR_ENABLE", "BATT_FS_LOW_ACT", "EKF2_REQ_SACC"), loaded.keys.toList())
        assertEquals(500f, loaded["GF_MAX_HOR_DIST"])
        assertEquals(true, field(h.view(R.id.plp_progress), "isCompleteLoad"))
        assertEquals("30.0", h.view<EditText>(R.id.ed_safe_alt).text.toString())
        // on completion the last one is written back as 2
        h.waitUntil { h.fc.params["EKF2_REQ_SACC"] == 2f }
    }

    /** A parameter the FC lacks is retried, then warned; the next one still loads under its own step and shows. */
    @Test
    fun missingParameterIsWarnedAndTheNextOneLoads() {
        val h = Harness().also { h = it }
        h.fc.params.remove("FS_THR_ENABLE")
        h.waitUntil(30000) { h.activity.mDrone.mDroneFlyParameter.paramStatus == DroneFlyParameter.PARAM_FINISH }
        val queue = h.activity.mDrone.mDroneFlyParameter.mParametersQueue!!
        assertEquals("BATT_FS_LOW_ACT", queue.get(6).name)
        assertEquals(listOf("VT_SAFE_ALT", "GF_MAX_HOR_DIST", "GF_MAX_VER_DIST", "GF_ACTION", "FS_GCS_ENABLE",
            "BATT_FS_LOW_ACT", "EKF2_REQ_SACC"), (0 until queue.size()).map { queue.valueAt(it).name })
        @Suppress("UNCHECKED_CAST")
        val log = field(h.activity, "warnMessages") as List<com.jalrivio.pro.data.drone.DroneWarnText>
        assertTrue(log.any { it.mWarnMessage!!.startsWith("FS_THR_ENABLE, param load fail.") })
        h.openTab(h.tabTitle(0))
        assertEquals(h.string(R.string.return_origin), h.view<TextView>(R.id.tv_current_low_voltage_protect_value).text)
    }

    /** Local defaults set on the flight tab are read back after a restart. */
    @Test
    fun flightDefaultsKeptAfterRestart() {
        var h = start()
        h.openTab(h.tabTitle(0))
        h.view<SeekBar>(R.id.sbar_default_take_off_altitude).progress = 35
        h.view<EditText>(R.id.ed_fly_speed).setText("12")
        h.view<EditText>(R.id.ed_fly_speed).onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppConfig.TAKE_OFF_ALTITUDE = 20
        AppConfig.FLY_SPEED = 20
        h = restart(h)
        h.waitUntil { true }
        assertEquals(35, AppConfig.TAKE_OFF_ALTITUDE)
        assertEquals(12, AppConfig.FLY_SPEED)
        assertEquals("35m", h.view<TextView>(R.id.tv_current_take_off_value).text.toString())
        assertEquals(12, h.view<SeekBar>(R.id.sbar_default_fly_speed).progress)
    }

    /** Geofence, geofence action and a failsafe choice go to the FC, its echo is reported; reboot is sent. */
    @Test
    fun flightParametersSetOnFc() {
        val h = loaded()
        h.openTab(h.tabTitle(0))
        val tab = h.fragment<FlySetupFragment>()
        assertEquals(h.string(R.string.geo_trigger_mode_warn), h.view<TextView>(R.id.tv_geo_trigger_mode_value).text)
        assertEquals(h.string(R.string.aways_go_back), h.view<TextView>(R.id.tv_current_gcs_lose_value).text)

        h.view<EditText>(R.id.ed_safe_alt).setText("40")
        h.view<EditText>(R.id.ed_geo_radius).setText("800")
        h.view<EditText>(R.id.ed_geo_height).setText("150")
        h.click(R.id.tv_confirm)
        h.waitUntil { h.fc.params["VT_SAFE_ALT"] == 40f && h.fc.params["GF_MAX_HOR_DIST"] == 800f && h.fc.params["GF_MAX_VER_DIST"] == 150f }
        h.waitUntil { h.view<TextView>(R.id.tv_result).text.toString().endsWith(h.string(R.string.fly_setup_success)) }

        h.click(R.id.ll_geo_trigger_mode)
        tab.mGeoTriggerModePopupWindow!!.contentView.findViewById<View>(R.id.tv_back).performClick()
        h.waitUntil { h.fc.params["GF_ACTION"] == 3f }

        h.click(R.id.ll_gcs_lose)
        tab.mGcsLosePopupWindow!!.contentView.findViewById<View>(R.id.tv_gcs_continue_mission).performClick()
        h.waitUntil { h.fc.params["FS_GCS_ENABLE"] == 2f }
        h.waitUntil { h.view<TextView>(R.id.tv_result).text.toString() == h.string(R.string.gcs_lose_hint) + ", " + h.string(R.string.fly_setup_success) }

        h.click(R.id.tv_reboot)
        h.confirmMaterialDialog()
        h.waitUntil { 246 in h.fc.commandsReceived }
    }

    /** Compass calibration starts, the FC's progress texts move the popup, it ends completed. */
    @Test
    fun compassCalibration() {
        val h = start().connectedNormal()
        h.openTab(h.tabTitle(1))
        h.click(R.id.tv_mag_cal_start)
        val popup = field(h.fragment<ControlSetupFragment>(), "mMagCalPopupWindow") as PopupWindow
        val cancel = popup.contentView.findViewById<TextView>(R.id.tv_cancel)
        h.waitUntil { cancel.text == h.string(R.string.common_completed) }
        assertEquals(h.string(R.string.mag_cal_complete), popup.contentView.findViewById<TextView>(R.id.tv_cal_tips).text)
        assertEquals(100, popup.contentView.findViewById<ProgressBar>(R.id.progress_mag).progress)
        assertEquals(-1, h.activity.mDrone.calMode)
    }

    /** Airspeed calibration starts, the popup follows cover, blow, progress and done. */
    @Test
    fun airspeedCalibration() {
        val h = start().connectedNormal()
        h.openTab(h.tabTitle(1))
        h.click(R.id.tv_cal_air_speed_start)
        val popup = field(h.fragment<ControlSetupFragment>(), "mAirSpeedCalPopupWindow") as PopupWindow
        h.waitUntil { popup.contentView.findViewById<TextView>(R.id.tv_cancel).text == h.string(R.string.common_completed) }
        assertEquals(h.string(R.string.cal_completed), popup.contentView.findViewById<TextView>(R.id.tv_blow_hint).text)
        assertEquals(100, popup.contentView.findViewById<ProgressBar>(R.id.progress_air_speed).progress)
    }

    /** Showing the tab asks the RC module its throttle mode; left-hand is confirmed and sent. */
    @Test
    fun rcThrottleMode() {
        val h = start().connectedNormal()
        AppConfig.setRcControlMode(-1)
        h.openTab(h.tabTitle(1))
        h.waitUntil { AppConfig.getRcControlMode() == 1 && h.view<RadioButton>(R.id.rb_throttle_right).isChecked }

        h.click(R.id.rb_throttle_left)
        h.confirmMaterialDialog()
        h.waitUntil { h.fc.rcThrottleMode == 0.toByte() }
        h.waitUntil { AppConfig.getRcControlMode() == 0 && h.view<RadioButton>(R.id.rb_throttle_left).isChecked }

        // In flight the mode is not changed, and the buttons keep showing the one in use.
        h.fc.armed = true
        h.fc.alt = 20.0
        h.waitUntil { h.activity.mDrone.mDroneState.isFlying }
        h.click(R.id.rb_throttle_right)
        assertEquals(h.string(R.string.drone_is_flying), ShadowToast.getTextOfLatestToast())
        assertTrue(h.view<RadioButton>(R.id.rb_throttle_left).isChecked)
        assertTrue(!h.view<RadioButton>(R.id.rb_throttle_right).isChecked)
    }

    /** Map source and device type are kept; the map base layer changes. */
    @Test
    fun generalSettingsKept() {
        var h = start()
        h.openTab(h.tabTitle(2))
        val map = h.activity.mapController!!.mapListener!!.mAMap!!
        h.click(R.id.rb_google)
        val tiles = map.tileOverlays.single().tileProvider as UrlTileProvider
        assertEquals(String.format(AMapImpl.TILE_URL, 1, 2, 3), tiles.getTileUrl(1, 2, 3).toString())
        h.click(R.id.rb_amap)
        assertNull(tiles.getTileUrl(1, 2, 3))
        assertEquals(1, AppConfig.mapType)
        assertEquals(AMap.MAP_TYPE_SATELLITE, map.mapType)
        assertTrue(map.tileOverlays.isEmpty())
        h.click(R.id.rb_t10)
        assertEquals(h.string(R.string.device_type_setup_tips), ShadowToast.getTextOfLatestToast())
        assertEquals(0, prefs().getInt("com.jalrivio.pro.config.map.device_type", -1))
        h = restart(h)
        h.waitUntil { true }
        // the closed screen is no longer held by the app
        assertEquals(1, (field(h.activity.application, "activities") as List<*>).size)
        assertEquals(1, AppConfig.mapType)
        assertTrue(h.view<RadioButton>(R.id.rb_amap).isChecked)
    }

    /** More than five taps on the launch icon add the debug tab; a parameter set there reaches the FC. */
    @Test
    fun debugParameterTab() {
        val h = loaded()
        repeat(6) { h.click(R.id.iv_launch) }
        assertEquals(h.string(R.string.open_debug_param_mode), ShadowToast.getTextOfLatestToast())
        h.openTab(h.string(R.string.setup_param))
        val tab = h.fragment<DebugDroneParameterFragment>()
        val types = tab.view!!.findViewById<RecyclerView>(R.id.rv_l)
        h.waitUntil { (types.adapter?.itemCount ?: 0) > 0 }
        types.rowWithText("GF").findViewById<View>(R.id.tv_param_type).performClick()
        val params = tab.view!!.findViewById<RecyclerView>(R.id.rv_r)
        // GF_ACTION is an int32: the FC's 1 shows as "Warning", and "Return mode" writes 3.
        params.rowWithText("Warning").performClick()
        val spinner = ShadowDialog.getLatestDialog().findViewById<android.widget.Spinner>(R.id.sp_value)
        spinner.setSelection(3)
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 3, 3)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save).performClick()
        h.waitUntil { h.fc.params["GF_ACTION"] == 3f }
        params.rowWithText("GF_MAX_HOR_DIST").performClick()

        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.ed_value).setText(".")
        dialog.findViewById<View>(R.id.tv_save).performClick()
        assertEquals("参数取值不合法", tab.tv_warn_text?.text)
        dialog.findViewById<EditText>(R.id.ed_value).setText("800")
        dialog.findViewById<View>(R.id.tv_save).performClick()
        h.waitUntil { h.fc.params["GF_MAX_HOR_DIST"] == 800f }
        h.waitUntil { tab.tv_warn_text?.text == "参数设置成功" }
    }

    /** The heartbeat's quadrotor type adds the motor check tab; a wing tap tests that motor on the FC. */
    @Test
    fun motorCheck() {
        val h = start().connectedNormal()
        h.openTab(h.string(R.string.paddle_check))
        h.fragment<FourPaddleCheckFragment>()
        h.waitUntil { h.activity.mDrone.mDroneState.isSafeSwitchOn }
        h.click(R.id.bt_right_up_wing)
        h.waitUntil { h.fc.lastMotorTest != null }
        assertEquals(1f, h.fc.lastMotorTest!![0])
    }
}
