package com.jalrivio.pro

import android.app.Activity
import android.os.Environment
import android.support.v4.app.DialogFragment
import android.view.MotionEvent
import android.view.View
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.MapView
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.power.KmlImportEditActivity
import com.jalrivio.pro.ui.MultipleFileEditActivity
import com.jalrivio.pro.ui.widget.TaskPopupWindow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.LinkedList
import android.content.Intent
import android.view.inputmethod.EditorInfo
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.bean.Point2D
import com.jalrivio.pro.power.KmlTreeRecyclerAdapter
import com.jalrivio.pro.power.bean.KmlJsonBean
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.MountCalculateUtil
import org.junit.Assert.assertNotEquals
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class ImportAndSurveyTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close() ?: Harness.resetApp()
    }

    private fun mapView(h: Harness) = h.activity.findViewById<FrameLayout>(R.id.fl_map).getChildAt(0) as MapView

    /**
     * A saved .mission file is picked in the import dialog of the task panel, confirmed in the
     * edit screen, and its points come back to the main map behind the home point.
     */
    @Test
    fun missionFileImportedThroughTaskPanel() {
        val h = Harness().also { h = it }
        File(AppConfig.MISSION_CACHE).mkdirs()
        File(AppConfig.MISSION_CACHE).listFiles()!!.forEach { it.delete() }
        File(AppConfig.MISSION_CACHE, "route.mission").writeText("""{"groundStation":"MMC Station","version":"1.0",
            "missionMode":"MODE_WAY_POINT","items":[
            {"command":22,"frame":3,"coordinate":[48.1,11.5,20.0]},
            {"command":178,"param2":6.0,"frame":3,"coordinate":[0.0,0.0,0.0]},
            {"command":16,"frame":3,"coordinate":[48.1001,11.5001,30.0]},
            {"command":16,"frame":3,"coordinate":[48.1002,11.5002,30.0]},
            {"command":16,"frame":3,"coordinate":[48.1003,11.5003,30.0]}]}""")

        // A file checked and unchecked again is not handed back.
        val files = arrayListOf(MissionFile().apply { file = File(AppConfig.MISSION_CACHE, "route.mission") })
        val unchecked = Robolectric.buildActivity(MultipleFileEditActivity::class.java, Intent(h.activity, MultipleFileEditActivity::class.java)
            .putExtra(MultipleFileEditActivity.KEY_FILES, files).putExtra(MultipleFileEditActivity.FILE_TYPE, ".mission")).setup().get()
        val rows = unchecked.findViewById<RecyclerView>(R.id.rv_files)
        repeat(2) {
            rows.measure(0, 0); rows.layout(0, 0, 800, 400)
            rows.getChildAt(0).findViewById<View>(R.id.tv_file_name).performClick()
        }
        unchecked.findViewById<View>(R.id.tv_confirm).performClick()
        assertNotEquals(Activity.RESULT_OK, shadowOf(unchecked).resultCode)

        importFirstMissionFile(h)
        val points = h.activity.mapController!!.getWayPointList()!!
        assertEquals(4, points.size)
        assertEquals(208, points.first.wayPointType)
        assertEquals(48.1003, points.last.map2D!!.latitude, 1e-6)
        assertEquals(11.5003, points.last.map2D!!.longitude, 1e-6)
        assertTrue(mapView(h).map.polylines.isNotEmpty())
    }

    /** Picks the first file of the task panel's import dialog, confirms it in the edit screen and hands the result back. */
    private fun importFirstMissionFile(h: Harness) {
        h.activity.findViewById<View>(R.id.iv_point_info).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as TaskPopupWindow
        popup.contentView.findViewById<View>(R.id.ll_import_task).performClick()
        h.waitUntil { h.activity.supportFragmentManager.findFragmentByTag("ImportFileFragmentDialog")?.view != null }
        val dialog = h.activity.supportFragmentManager.findFragmentByTag("ImportFileFragmentDialog") as DialogFragment
        dialog.view!!.findViewById<View>(R.id.cb_file_name).performClick()
        dialog.view!!.findViewById<View>(R.id.tv_file_sure).performClick()

        val started = shadowOf(h.activity).nextStartedActivityForResult
        assertEquals(241, started.requestCode)
        val edit = Robolectric.buildActivity(MultipleFileEditActivity::class.java, started.intent).setup().get()
        val rv = edit.findViewById<RecyclerView>(R.id.rv_files)
        rv.measure(0, 0); rv.layout(0, 0, 800, 400)
        rv.getChildAt(0).findViewById<View>(R.id.tv_file_name).performClick()
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(edit.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        shadowOf(h.activity).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        h.waitUntil { true }
    }

    /**
     * The draw panel's KML button finds a power-line KML and its JSON routes under
     * <storage>/kml, a tower ticked in the tree with a speed gives its routes, which are drawn on
     * the main map.
     */
    @Test
    fun powerLineKmlImportedFromDrawPanel() {
        val h = Harness().also { h = it }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dir = File(Environment.getExternalStorageDirectory(), "kml").apply { mkdirs() }
        File(dir, "line.kml").writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <kml xmlns="http://www.opengis.net/kml/2.2"><Document><name>Line A-220kV</name>
            <Placemark><name>0</name><Point><coordinates>11.5,48.1,40</coordinates></Point></Placemark>
            <Placemark><name>1</name><Point><coordinates>11.51,48.1,40</coordinates></Point></Placemark>
            </Document></kml>""")
        for ((name, lon) in listOf("up_0" to 11.501, "down_0" to 11.502)) {
            File(dir, "$name.json").writeText("""{"data":{"waypointList":[
                {"gimbalPitch":-90,"aircraftYaw":0,"aircraftLocationLatitude":48.1001,"aircraftLocationLongitude":$lon,"aircraftLocationAltitude":35},
                {"gimbalPitch":-90,"aircraftYaw":0,"aircraftLocationLatitude":48.1002,"aircraftLocationLongitude":$lon,"aircraftLocationAltitude":35}]}}""")
        }

        h.activity.findViewById<View>(R.id.iv_draw_fly_point).performClick()
        h.activity.findViewById<View>(R.id.iv_kml_import).performClick()
        val started = shadowOf(h.activity).nextStartedActivityForResult
        assertEquals(242, started.requestCode)
        val edit = Robolectric.buildActivity(KmlImportEditActivity::class.java, started.intent).setup().get()
        val rv = edit.findViewById<RecyclerView>(R.id.rv_files)
        rv.measure(0, 0); rv.layout(0, 0, 800, 400)
        // rows: the line, tower 0, tower 1; ticking tower 0 ticks its two routes
        rv.getChildAt(1).findViewById<CheckBox>(R.id.cb_node).performClick()
        edit.findViewById<EditText>(R.id.ed_speed).setText("5")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)

        shadowOf(h.activity).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        val points = h.activity.mapController!!.getWayPointList()!!
        // home, tower 0, then the two points of each route
        assertEquals(6, points.size)
        assertEquals(208, points.first.wayPointType)
        assertEquals(48.1, points[1].map2D!!.latitude, 1e-6)
        assertEquals(11.502, points.last.map2D!!.longitude, 1e-6)
        assertTrue(points.drop(1).all { it.speed == 5 })
        assertTrue(mapView(h).map.polylines.isNotEmpty())
    }

    /**
     * The draw-area control opens the survey panel, four taps on the map give the area, and
     * with the camera values entered the panel's complete button lays the survey lines, shows the
     * summary and makes them the mission. Saved from the task panel and imported again, the
     * survey comes back with the same waypoints, lines and summary.
     */
    @Test
    fun surveyDrawnFromDrawAreaControl() {
        val h = Harness().also { h = it }
        // The survey starts and ends at home, so the vehicle's home is recorded first.
        h.waitUntil { AppConfig.isLocationHome() }
        h.activity.findViewById<View>(R.id.iv_draw_area).performClick()
        h.waitUntil { h.activity.supportFragmentManager.findFragmentByTag("CustomScanAreaFragment")?.isResumed == true }
        val panel = h.activity.supportFragmentManager.findFragmentByTag("CustomScanAreaFragment")!!.view!!
        assertTrue(panel.isShown)

        val map = mapView(h)
        // the user zooms in before drawing
        map.map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(map.map.cameraPosition.target, 16f, 0f, 0f)))
        for ((x, y) in listOf(300f to 150f, 500f to 150f, 500f to 350f, 300f to 350f)) {
            map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        }
        assertEquals(1, map.map.polygons.size)
        for ((id, value) in listOf(R.id.ed_sensor_width to "13.2", R.id.ed_sensor_height to "8.8",
                R.id.ed_picture_width to "5472", R.id.ed_picture_height to "3648",
                R.id.ed_focal_length to "8.8", R.id.ed_altitude to "65", R.id.ed_speed to "8")) {
            panel.findViewById<EditText>(id).setText(value)
        }
        val linesBefore = map.map.polylines.size
        // the border distance is required
        panel.findViewById<EditText>(R.id.ed_border_dis).setText("")
        panel.findViewById<View>(R.id.tv_complete_draw_area).performClick()
        assertEquals(h.activity.getString(R.string.toast_et_border), ShadowToast.getTextOfLatestToast())
        assertEquals(linesBefore, map.map.polylines.size)
        panel.findViewById<EditText>(R.id.ed_border_dis).setText("0")
        panel.findViewById<View>(R.id.tv_complete_draw_area).performClick()

        assertTrue(map.map.polylines.size > linesBefore)
        assertTrue(panel.findViewById<TextView>(R.id.tv_calc_result).text.startsWith(h.activity.getString(R.string.scan_area)))
        val points = h.activity.mapController!!.getWayPointList()!!
        assertTrue(points.size > 4)
        assertEquals(208, points.first.wayPointType)
        val trigger = h.activity.getMapScanAreaHelper()!!.scanAreaParam!!.cameraTriggerDistance
        assertEquals(Math.round(trigger).toInt(), points[1].triggerDist)
        assertTrue(points.drop(1).all { it.altitude == 65 && it.speed == 8 })

        val planned = points.map { it.map2D!!.latitude to it.map2D!!.longitude }
        val summary = panel.findViewById<TextView>(R.id.tv_calc_result).text.toString()
        val lines = map.map.polylines.size
        File(AppConfig.MISSION_CACHE).listFiles()?.forEach { it.delete() }
        h.activity.findViewById<View>(R.id.iv_point_info).performClick()
        val task = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as TaskPopupWindow
        task.contentView.findViewById<View>(R.id.ll_save_task).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.tv_latitude).setText("survey1")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit).performClick()
        h.waitUntil { File(AppConfig.MISSION_PARAM_CACHE, "survey1.area").exists() }
        task.dismiss()

        importFirstMissionFile(h)
        h.waitUntil { h.activity.supportFragmentManager.findFragmentByTag("CustomScanAreaFragment")?.isResumed == true }
        val imported = h.activity.mapController!!.getWayPointList()!!
        assertEquals(planned.size, imported.size)
        imported.zip(planned).forEach { (p, q) ->
            assertEquals(q.first, p.map2D!!.latitude, 1e-6)
            assertEquals(q.second, p.map2D!!.longitude, 1e-6)
        }
        assertEquals(lines, map.map.polylines.size)
        val again = h.activity.supportFragmentManager.findFragmentByTag("CustomScanAreaFragment")!!.view!!
        // The same summary, but for the centimetres that the file's WGS-84 round trip moves the corners.
        val numbers = { text: String -> Regex("\\d+(\\.\\d+)?").findAll(text).map { it.value.toDouble() }.toList() }
        val shown = numbers(again.findViewById<TextView>(R.id.tv_calc_result).text.toString())
        assertEquals(numbers(summary).size, shown.size)
        numbers(summary).zip(shown).forEach { (a, b) -> assertEquals(a, b, a * 1e-3) }

        // A speed of 0 has no shot interval; the summary still shows.
        again.findViewById<EditText>(R.id.ed_speed).setText("0")
        again.findViewById<EditText>(R.id.ed_speed).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(again.findViewById<TextView>(R.id.tv_calc_result).text.startsWith(h.activity.getString(R.string.scan_area)))

        // Wherever home lies beside the area, the route starts at the pass end nearest to it.
        val helper = h.activity.getMapScanAreaHelper()!!
        val home = helper.mHomeLatLng
        for ((north, east) in listOf(1 to 1, 1 to -1, -1 to 1, -1 to -1)) {
            helper.latLngList = LinkedList(listOf(0 to 0, 0 to 1, 1 to 1, 1 to 0).map { (n, e) ->
                MapUtils.convertNedToGeo(north * (100.0 + 150 * n), east * (100.0 + 150 * e), 0.0, home)
            })
            val route = helper.completeDrawArea(helper.scanAreaParam!!)!!.drop(1).map { AMapUtils.calculateLineDistance(home, it) }
            assertEquals(route.minOrNull()!!, route[0], 0.01f)
        }
    }

    /**
     * Survey geometry: an outline with three corners on one line is offset at the border distance;
     * a point at the local origin is 0 m from it; the mount's screen points scale to 1920x1080.
     */
    @Test
    fun outlineOffsetAndLocalCoordinates() {
        val home = LatLng(22.5, 114.0)
        val middle = LatLng(22.501, 114.0)
        val outline = LinkedList(listOf(home, middle, LatLng(22.502, 114.0), LatLng(22.502, 114.002), LatLng(22.5, 114.002)))
        val offset = Point2D().computeLine(outline, home, 10.0)
        assertTrue(offset.all { it.x.isFinite() && it.y.isFinite() })
        assertEquals(MapUtils.convertGeoToNed(middle, home).first, offset[1].x, 0.01)
        assertEquals(10.0, Math.abs(offset[1].y), 0.01)

        for (i in 0 until 200) {
            val p = LatLng(22.0 + i * 1e-4, 114.0)
            assertEquals(0.0, MapUtils.convertGeoToNed(p, p).first, 1e-6)
        }

        val point = MountCalculateUtil.calcPoint(1280, 720, 1280, 0)
        assertEquals(listOf(960f, 540f), listOf(point.x, point.y))
    }

    /**
     * A route file with no waypoints or broken JSON is left out of the tree; routes with no
     * KML to join are left out too, and confirm then asks for a route.
     */
    @Test
    fun kmlImportLeavesOutUnusableFiles() {
        val h = Harness().also { h = it }
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "kml").apply { mkdirs() }
        val kml = File(dir, "line.kml").apply { writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <kml xmlns="http://www.opengis.net/kml/2.2"><Document><name>Line A-220kV</name>
            <Placemark><name>0</name><Point><coordinates>11.5,48.1,40</coordinates></Point></Placemark>
            </Document></kml>""") }
        val routes = arrayListOf(File(dir, "up_0.json").apply { writeText("""{"data":{"waypointList":[]}}""") },
            File(dir, "down_0.json").apply { writeText("{\"data\":") })
        fun open(kmlFiles: ArrayList<File>) = Robolectric.buildActivity(KmlImportEditActivity::class.java,
            Intent(h.activity, KmlImportEditActivity::class.java).putExtra(KmlImportEditActivity.KEY_FILES,
                KmlJsonBean().apply { this.kmlFiles = kmlFiles; jsonFiles = routes })).setup().get()

        val tree = open(arrayListOf(kml)).findViewById<RecyclerView>(R.id.rv_files).adapter as KmlTreeRecyclerAdapter
        assertEquals(2, tree.allNodes.size) // the line and its tower, no routes

        val edit = open(arrayListOf())
        edit.findViewById<EditText>(R.id.ed_speed).setText("5")
        edit.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择要执行的航线", ShadowToast.getTextOfLatestToast())
        assertTrue(!edit.isFinishing)
    }
}
