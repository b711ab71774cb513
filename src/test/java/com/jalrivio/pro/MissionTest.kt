package com.jalrivio.pro

import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.MAVLink.common.msg_mission_item_int
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.bean.MissionFileBean
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.DroneWarnText
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.drone.mission.MissionWayPointManager
import com.jalrivio.pro.ui.MainActivity
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import com.jalrivio.pro.utils.MapUtils
import com.google.gson.Gson
import com.jalrivio.pro.map.MarkStatus
import com.jalrivio.pro.impl.ParseMissionImpl
import com.jalrivio.pro.view.NumberEditText
import android.text.SpannableString
import org.junit.Assert.assertFalse
import org.robolectric.Robolectric
import java.util.LinkedList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInTerrainService
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class MissionTest {
    private var h: Harness? = null

    @Before
    fun setUp() {
        MissionWayPointManager.STATE = MissionWayPointManager.IDLE
        AppConfig.FLY_LAND_POINT_AUTO = 0
        AppConfig.setLocationHome(false)
    }

    @After
    fun tearDown() {
        h?.close()
    }

    private fun Harness.mapView(): MapView = activity.findViewById<ViewGroup>(R.id.fl_map).getChildAt(0) as MapView

    private fun Harness.points(): List<MissionWayPoint> = activity.mapController!!.getWayPointList()!!

    private fun Harness.click(id: Int) {
        assertTrue(activity.findViewById<View>(id).performClick())
        waitUntil { true }
    }

    /** A finger tap on the map view at pixel (x, y). */
    private fun Harness.tap(x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        mapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        waitUntil { true }
    }

    /** A tap dx, dy pixels away from the home marker. */
    private fun Harness.tapFromHome(dx: Float, dy: Float) {
        val home = mapView().map.toScreenLocation(activity.mapController!!.mapListener!!.mHomeLatLng)
        tap(home.x + dx, home.y + dy)
    }

    private fun Harness.tapPoint(p: MissionWayPoint) {
        val s = mapView().map.toScreenLocation(LatLng(p.map2D!!.latitude, p.map2D!!.longitude))
        tap(s.x, s.y)
    }

    /** Opens the drawing panel and taps the given offsets from home, one waypoint each. */
    private fun Harness.draw(vararg offsets: Pair<Float, Float>) {
        click(R.id.iv_draw_fly_point)
        for ((dx, dy) in offsets) tapFromHome(dx, dy)
    }

    private fun Harness.enter(id: Int, value: String) {
        val e = activity.findViewById<EditText>(id)
        e.setText(value)
        e.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitUntil { true }
    }

    /** The task panel iv_point_info opens (taken before any later popup shows). */
    private fun Harness.taskPanel(): TaskPopupWindow {
        assertTrue(activity.findViewById<View>(R.id.iv_point_info).performClick())
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as TaskPopupWindow
    }

    private fun TaskPopupWindow.click(id: Int) = assertTrue(contentView.findViewById<View>(id).performClick())

    /** True once the message log holds a line starting with text. */
    @Suppress("UNCHECKED_CAST")
    private fun Harness.logged(text: String): Boolean {
        val f = MainActivity::class.java.getDeclaredField("warnMessages").apply { isAccessible = true }
        return (f.get(activity) as List<DroneWarnText>?)?.any { it.mWarnMessage?.startsWith(text) == true } == true
    }

    /** Connected, with the vehicle's home on the map (22.5431, 113.9452 WGS). */
    private fun connectWithHome(): Harness {
        val h = Harness().also { h = it }
        h.waitUntil { h.connected() && AppConfig.isLocationHome() }
        h.waitUntil { Math.abs(h.activity.mapController!!.mapListener!!.mHomeLatLng.longitude - 113.95) < 0.01 }
        return h
    }

    private fun wgs(p: MissionWayPoint) = MapUtils.gcj2WGSExactly(p.map2D!!.latitude, p.map2D!!.longitude)

    /**
     * Taps on the map add waypoints behind the hidden home point and update the totals; a
     * tapped marker is edited in the panel, stepped through, given a land point, and deleted.
     */
    @Test
    fun drawAndEditWayPoints() {
        val h = connectWithHome()
        h.draw(60f to 0f)
        val oneLeg = h.text(R.id.tv_fly_way_total_length)
        h.tapFromHome(60f, 60f)
        assertEquals(listOf(208, 210, 210), h.points().map { it.wayPointType })
        assertNotEquals(oneLeg, h.text(R.id.tv_fly_way_total_length))
        assertNotEquals("0 s", h.text(R.id.tv_plan_fly_time))
        h.tapFromHome(0f, 0f) // the home icon is no waypoint
        assertEquals(3, h.points().size)

        val second = h.points()[2]
        h.tapPoint(second)
        assertEquals("3", h.text(R.id.tv_current_way_point))
        h.enter(R.id.ed_altitude, "80")
        h.enter(R.id.ed_speed, "5")
        h.enter(R.id.ed_delay, "3")
        h.enter(R.id.ed_yaw, "90")
        h.enter(R.id.ed_pitch, "-45")
        h.activity.findViewById<View>(R.id.cb_take_photo).performClick()
        assertEquals(listOf(80, 5, 3), listOf(second.altitude, second.speed, second.delay))
        assertEquals(listOf("90", "-45", true), listOf(second.yaw, second.pitch, second.isTakePhoto))

        h.click(R.id.iv_pre)
        assertEquals("2", h.text(R.id.tv_current_way_point))
        h.click(R.id.iv_next)
        assertEquals("3", h.text(R.id.tv_current_way_point))
        // The coordinate dialog shows WGS-84: confirmed unchanged the point stays, a typed position lands at its GCJ-02 place.
        val place = listOf(second.map2D!!.latitude, second.map2D!!.longitude)
        h.click(R.id.tv_modify_latlong)
        val unchanged = ShadowDialog.getLatestDialog()
        unchanged.findViewById<View>(R.id.submit).performClick()
        assertTrue(!unchanged.isShowing)
        assertEquals(place[0], h.points()[2].map2D!!.latitude, 1e-7)
        assertEquals(place[1], h.points()[2].map2D!!.longitude, 1e-7)
        h.click(R.id.tv_modify_latlong)
        // a lone point is no coordinate: the tip shows and the dialog stays
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_latitude).setText(".")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit).performClick()
        assertEquals(h.activity.getString(R.string.hit_latitude_longitude_tips), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_latitude).setText("22.55")
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_longitude).setText("113.95")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit).performClick()
        val gcj = MapUtils.wgs2GCJ(22.55, 113.95)
        assertEquals(gcj[0], h.points()[2].map2D!!.latitude, 1e-9)
        assertEquals(gcj[1], h.points()[2].map2D!!.longitude, 1e-9)

        val before = h.text(R.id.tv_fly_way_total_length) // redrawn with the new altitude
        h.click(R.id.tv_setup_land)
        assertEquals(h.activity.getString(R.string.setup_land_success), ShadowToast.getTextOfLatestToast())
        assertEquals(211, h.points().last().wayPointType)
        assertNotEquals(before, h.text(R.id.tv_fly_way_total_length))

        h.tapPoint(h.points()[1])
        h.click(R.id.tv_delete_fly_point)
        assertEquals(listOf(208, 210, 211), h.points().map { it.wayPointType })
        // The land point dragged away leaves the takeoff point where it was.
        val takeoff = h.points()[0].map2D!!.let { listOf(it.latitude, it.longitude) }
        val land = h.mapView().map.mapScreenMarkers.first { (it.`object` as? MarkStatus)?.getIndex() == 3 }
        land.position = LatLng(takeoff[0] + 0.001, takeoff[1])
        h.activity.mapController!!.mapListener!!.onMarkerDragEnd(land)
        assertEquals(takeoff[0] + 0.001, h.points()[2].map2D!!.latitude, 1e-9)
        assertEquals(takeoff, h.points()[0].map2D!!.let { listOf(it.latitude, it.longitude) })
        h.click(R.id.iv_close)
        assertEquals(View.GONE, h.activity.findViewById<View>(R.id.fl_draw_waypoint).visibility)
    }

    /** The only waypoint drawn is also the last; its edits land, and reach the takeoff point as the first one's do. */
    @Test
    fun editOfTheLastWayPointLands() {
        val h = connectWithHome()
        h.draw(60f to 0f)
        h.tapPoint(h.points()[1])
        h.enter(R.id.ed_altitude, "80")
        assertEquals(listOf(80, 80), h.points().map { it.altitude })
    }

    /** The draw panel's whole-number fields refuse a point and take text typed over a selection; a field with decimals takes one point; a field's lower bound is its fallback. */
    @Test
    fun numberFieldsTakeWhatTheyCanHold() {
        val h = connectWithHome()
        val altitude = h.activity.findViewById<NumberEditText>(R.id.ed_altitude)
        altitude.setText("")
        altitude.text!!.append(".")
        assertEquals("", altitude.text.toString())
        altitude.setText("50")
        altitude.text!!.replace(0, 2, "7")
        assertEquals("7", altitude.text.toString())

        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.pointer_length, "2").addAttribute(R.attr.max_value, "100").build()
        val decimal = NumberEditText(h.activity, attrs)
        decimal.setText("1.5")
        decimal.text!!.append(SpannableString("."))
        assertEquals("1.5", decimal.text.toString())
        decimal.setValue(60f, 5f)
        decimal.setText("")
        assertEquals(5f, decimal.getFloat())
    }

    /** A deleted waypoint leaves every other waypoint its own values. */
    @Test
    fun deleteLeavesTheOtherWayPointsTheirValues() {
        val h = connectWithHome()
        h.draw(60f to 0f, 60f to 60f, 0f to 60f)
        val third = h.points()[2]
        h.tapPoint(third)
        h.enter(R.id.ed_altitude, "35")
        h.enter(R.id.ed_speed, "8")
        h.enter(R.id.ed_delay, "6")
        h.tapPoint(h.points()[1])
        h.click(R.id.tv_delete_fly_point)
        assertEquals(listOf(35, 8, 6), listOf(third.altitude, third.speed, third.delay))
    }

    /**
     * The task panel lists the route; its safety check asks the stand-in terrain service: a
     * route over flat ground passes, one across a hill above the route's altitude brings the
     * terrain-conflict dialog, with the service stopped the check reports its failure; delete
     * clears the route.
     */
    @Test
    fun taskPanelChecksAndDeletesTheRoute() {
        val url = AppConfig.URL_CHECK_FLY_WAY_ALTITUDE
        var terrain: StandInTerrainService? = null
        /** Starts the service on a table of the given samples (WGS-84 latitude, longitude, height). */
        fun serve(vararg samples: Triple<Double, Double, Int>) {
            terrain?.stop()
            val table = File.createTempFile("terrain", ".txt").apply { writeText(samples.joinToString("\n") { "${it.first} ${it.second} ${it.third}" }) }
            terrain = StandInTerrainService(table).apply { listen(0) }
            AppConfig.URL_CHECK_FLY_WAY_ALTITUDE = "http://localhost:${terrain!!.port()}/elevation/profile?points="
        }
        try {
            val h = connectWithHome()
            h.draw(60f to 0f, 60f to 60f)
            val (a, b, c) = h.points().map { wgs(it) }
            serve(Triple(a[0], a[1], 5), Triple(b[0], b[1], 5), Triple(c[0], c[1], 5))
            val panel = h.taskPanel()
            assertEquals(3, panel.wayPointInfoAdapter!!.itemCount)
            panel.click(R.id.ll_check_safety)
            h.waitUntil { h.logged(h.activity.getString(R.string.mission_safety_check_by)) }

            // A hill higher than the route between the second and third points.
            serve(Triple(a[0], a[1], 5), Triple(b[0], b[1], 5), Triple(c[0], c[1], 5), Triple((b[0] + c[0]) / 2, (b[1] + c[1]) / 2, 300))
            panel.click(R.id.ll_check_safety)
            val conflict = { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).message == h.activity.getString(R.string.fly_way_danger_remind) } }
            h.waitUntil { conflict() != null }
            conflict()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

            terrain!!.stop()
            panel.click(R.id.ll_check_safety)
            h.waitUntil { h.logged(h.activity.getString(R.string.mission_task_check_fail) + "(" + h.activity.getString(R.string.request_interface_exception)) }
            Thread.sleep(500)
            h.waitUntil { true }
            assertFalse(h.logged(h.activity.getString(R.string.mission_task_check_fail) + "(" + h.activity.getString(R.string.parse_response_fail)))

            panel.click(R.id.ll_remove_task)
            assertEquals(0, h.points().size)
            assertEquals("0 m", h.text(R.id.tv_fly_way_total_length))
            assertEquals("0 s", h.text(R.id.tv_plan_fly_time))
        } finally {
            AppConfig.URL_CHECK_FLY_WAY_ALTITUDE = url
            terrain?.stop()
        }
    }

    /** Upload answers the FC's requests item by item; success follows its MISSION_ACK. */
    @Test
    fun uploadGivesTheFlightControllerTheRoute() {
        val h = connectWithHome()
        h.draw(60f to 0f, 60f to 60f)
        // A panel opened again (the first one closes) still has its task listener.
        h.taskPanel()
        h.taskPanel().click(R.id.ll_upload_task)
        h.waitUntil { h.logged(h.activity.getString(R.string.upload_way_point_success)) }
        // items are addressed to the vehicle's system and component, also where the two differ
        h.activity.mDrone.compid = 190
        val items = ParseMissionImpl.packSk3MissionItem(LinkedList(h.points()), h.activity.mDrone)!!
        assertTrue(items.all { it.target_system == 1.toShort() && it.target_component == 190.toShort() })
        assertEquals(listOf(16, 22, 178, 16, 16), h.fc.mission.map { it.command })
        val last = wgs(h.points()[2])
        assertEquals(last[0], h.fc.mission[4].x / 1e7, 1e-6)
        assertEquals(last[1], h.fc.mission[4].y / 1e7, 1e-6)
    }

    /** The task panel's Record warns on the ground; in flight it adds the drone's position as the next waypoint. */
    @Test
    fun recordAddsTheDronesPositionInFlight() {
        val h = connectWithHome()
        val panel = h.taskPanel()
        panel.click(R.id.ll_add_mission_poin)
        h.waitUntil { h.logged(h.activity.getString(R.string.drone_is_not_flying)) }
        assertEquals(0, h.points().size)
        h.fc.armed = true
        h.fc.alt = 5.0
        h.waitUntil { h.activity.mDrone.mDroneState.isFlying }
        panel.click(R.id.ll_add_mission_poin)
        val position = h.activity.mDrone.mDroneSensorParameter.droneGpsSensorParameter.dronePosition
        assertEquals(listOf(208, 210), h.points().map { it.wayPointType })
        assertEquals(position.latitude, h.points()[1].map2D!!.latitude, 1e-9)
        assertEquals(position.longitude, h.points()[1].map2D!!.longitude, 1e-9)
    }

    private fun item(seq: Int, command: Int, lat: Double, lon: Double, z: Float) = msg_mission_item_int().apply {
        this.seq = seq
        this.command = command
        frame = 3
        x = Math.round(lat * 1e7).toInt()
        y = Math.round(lon * 1e7).toInt()
        this.z = z
    }

    /** The vehicle's mission comes down and is drawn on the map. */
    @Test
    fun downloadDrawsTheVehiclesMission() {
        val h = connectWithHome()
        h.fc.mission.addAll(listOf(item(0, 16, 22.5431, 113.9452, 0f), item(1, 22, 22.5431, 113.9452, 20f),
            item(2, 178, 0.0, 0.0, 0f).apply { param2 = 6f },
            item(3, 16, 22.5441, 113.9452, 30f), item(4, 16, 22.5441, 113.9462, 30f)))
        h.taskPanel().click(R.id.ll_down_task)
        h.waitUntil { h.logged(h.activity.getString(R.string.down_way_point_success)) }
        val points = h.points()
        assertEquals(listOf(209, 210, 210), points.map { it.wayPointType })
        val gcj = MapUtils.wgs2GCJ(22.5441, 113.9462)
        assertEquals(gcj[0], points[2].map2D!!.latitude, 1e-6)
        assertEquals(gcj[1], points[2].map2D!!.longitude, 1e-6)
        val marker = h.mapView().map.mapScreenMarkers.map { it.position }
        assertTrue(marker.any { Math.abs(it.latitude - gcj[0]) < 1e-6 && Math.abs(it.longitude - gcj[1]) < 1e-6 })
    }

    private fun breakpoint() = RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrivio.pro.config", Context.MODE_PRIVATE)
        .getInt("com.jalrivio.pro.config.mission_index", -1)

    /**
     * The uploaded route is flown by the vehicle; MISSION_CURRENT marks the flown points and
     * records the breakpoint; after the link is gone and comes back with the vehicle on the
     * ground, the rest of the route is offered and uploaded again from the breakpoint.
     */
    @Test
    fun flownPointsMarkedAndInterruptedMissionResumed() {
        val h1 = connectWithHome()
        val home = h1.activity.mapController!!.mapListener!!.mHomeLatLng
        h1.mapView().map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(home, 18f, 0f, 0f)))
        h1.draw(80f to 0f, 80f to 80f, 0f to 80f, -80f to 80f)
        h1.taskPanel().click(R.id.ll_upload_task)
        h1.waitUntil { h1.logged(h1.activity.getString(R.string.upload_way_point_success)) }

        h1.click(R.id.iv_take_off)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        h1.waitUntil { h1.fc.alt > 2 }
        h1.click(R.id.tv_mode)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.tv_fly_line).performClick())
        h1.waitUntil { breakpoint() == 2 }
        val route = h1.points()
        assertEquals(listOf(212, 212, 212, 210, 210), route.map { it.wayPointType })
        val resumeAt = wgs(route[2])
        h1.close()
        h = null

        val h2 = Harness().also { h = it }
        h2.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().startsWith(h2.activity.getString(R.string.continue_execute_fly_task)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        h2.waitUntil { h2.fc.mission.size == 6 }
        assertEquals(listOf(16, 22, 178, 16, 16, 16), h2.fc.mission.map { it.command })
        assertEquals(resumeAt[0], h2.fc.mission[3].x / 1e7, 1e-6)
        assertEquals(resumeAt[1], h2.fc.mission[3].y / 1e7, 1e-6)
    }

    /** The task panel saves the route under a typed name as a .mission file. */
    @Test
    fun routeSavedToMissionFile() {
        val h = connectWithHome()
        val file = File(AppConfig.MISSION_CACHE, "route1.mission").apply { delete() }
        h.draw(60f to 0f, 60f to 60f)
        h.taskPanel().click(R.id.ll_save_task)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_latitude).setText("route1")
        assertTrue(dialog.findViewById<View>(R.id.submit).performClick())
        // utilcode's toast shows the text in its own view, from the main looper
        h.waitUntil { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == h.activity.getString(R.string.toast_save_file) }
        val bean = Gson().fromJson(file.readText(), MissionFileBean::class.java)
        assertEquals(listOf(22, 178, 16, 16), bean.items!!.map { it.command })
        assertEquals(wgs(h.points()[2])[0], bean.items!![3].coordinate[0], 1e-6)
    }
}
