/*
 * Drives the main screen under Robolectric against the flight controller held by a Harness,
 * changing that controller's state (armed, altitude, mode, position, parameters, status texts) and
 * waiting until the screen's text views, map overlays and popups follow. Each test stores its
 * Harness in the field h right after building it, so tearDown closes it even when an assertion
 * fails. The helpers reach the AMap through the first child of fl_map, find markers by their icon
 * resource, and read the activity's private popup and list fields by reflection. Renaming those
 * fields therefore breaks these tests at run time, not at compile time.
 */
package com.jalrivio.pro

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import com.MAVLink.common.msg_scaled_pressure
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.data.drone.DroneWarnText
import com.jalrivio.pro.data.fc.MAVLinkMessageDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInFlightController
import java.util.LinkedList

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class MainScreenTest {
    /**
     * Null until a test builds its Harness; tearDown closes whatever is held here.
     */
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close()
    }

    /**
     * Assumes the MapView is the first child of fl_map; a cast failure here means the layout
     * changed.
     */
    private fun map(h: Harness): AMap = (h.activity.findViewById<FrameLayout>(R.id.fl_map).getChildAt(0) as MapView).map

    /**
     * Returns the first on-screen marker whose icon came from the given drawable, or null while it
     * is not yet drawn, which the waitUntil loops rely on.
     */
    private fun marker(h: Harness, icon: Int): Marker? = map(h).mapScreenMarkers.firstOrNull { it.icon?.resourceId == icon }

    private fun click(h: Harness, id: Int) {
        h.activity.findViewById<View>(id).performClick()
        // Runs the main looper's queued tasks, so popups and redraws posted by the click have
        // happened before the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(h: Harness, name: String): T {
        // getDeclaredField searches only the activity's own class, not its superclasses; the
        // unchecked cast fails only where the caller uses the value as the wrong type.
        val f = h.activity.javaClass.getDeclaredField(name)
        f.isAccessible = true
        return f.get(h.activity) as T
    }

    private fun popup(h: Harness, name: String): PopupWindow? = field(h, name)

    /** The FC's telemetry reaches the main screen and follows the FC once it is airborne. */
    @Test
    fun liveTelemetryFollowsTheFc() {
        val h = Harness().also { h = it }
        // Waits for all three, since the connection, GPS and battery values arrive separately;
        // asserting earlier could read the initial text.
        h.waitUntil { h.connected() && h.text(R.id.tv_gps_count1) == "14" && h.text(R.id.tv_battery) == "100%" }
        assertEquals("0.8", h.text(R.id.tv_divisor))
        assertEquals(R.drawable.battery_4, shadowOf(h.activity.findViewById<ImageView>(R.id.iv_battery).drawable).createdFromResId)
        assertEquals("16.8 V 0.5A", h.text(R.id.tv_voltage))
        // the barometer's temperature is its own field, in centidegrees
        MAVLinkMessageDispatcher(h.activity.mDrone).dispatcher(msg_scaled_pressure().apply { temperature = 2534; press_diff = 1.5f })
        // The dispatch runs on the test thread, so the value is already stored: 2534 / 100 =
        // 25.34, compared within 1e-4 for float rounding.
        assertEquals(25.34f, h.activity.mDrone.mDroneSensorParameter.temperature, 1e-4f)
        assertEquals("0.0m", h.text(R.id.tv_height))
        assertEquals("0.0 m/s", h.text(R.id.bottom_menu_tv_ground_speed))
        // Mode and pitch text are captured while idle, so the wait below can see them change
        // without knowing the new strings.
        val idle = listOf(R.id.tv_mode, R.id.tv_pitch).map { h.text(it) }

        // The FC is armed, in the air and flying its mission.
        h.fc.armed = true
        h.fc.alt = 20.0
        h.fc.customMode = StandInFlightController.MODE_MISSION
        // Fly time leaving 00:00 shows the app treats the vehicle as airborne; all three are
        // awaited because they update from different messages.
        h.waitUntil { h.text(R.id.tv_mode) != idle[0] && h.text(R.id.tv_fly_time) != "00:00" && h.text(R.id.tv_pitch) != idle[1] }
        assertNotEquals("0.0m", h.text(R.id.tv_height))
        assertEquals("5.0 m/s", h.text(R.id.bottom_menu_tv_ground_speed))
        assertEquals("16.8 V 15.5A", h.text(R.id.tv_voltage))
        assertNotEquals(0f, h.activity.findViewById<View>(R.id.iv_pitch).rotation)
    }

    /** Own location, the drone with its track and the home point appear on the map. */
    @Test
    fun mapShowsOwnLocationDroneTrackAndHome() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions and the last known fix are set before the activity exists, so the
        // own-location marker can come from that fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.55; longitude = 113.95; time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val h = Harness().also { h = it }
        h.waitUntil { marker(h, R.drawable.my_location) != null }
        // Compared exactly, so the marker is placed at the fix's coordinates without any shift.
        assertEquals(LatLng(22.55, 113.95), marker(h, R.drawable.my_location)!!.position)

        h.waitUntil { marker(h, R.drawable.map_drone_icon) != null && marker(h, R.drawable.map_drone_home_icon) != null }
        val home = marker(h, R.drawable.map_drone_home_icon)!!.position
        // On the ground the drone marker sits on home, and the camera is centred there.
        assertEquals(home, marker(h, R.drawable.map_drone_icon)!!.position)
        assertEquals(home, map(h).cameraPosition.target)
        assertEquals(22.5431, home.latitude, 0.01)
        assertEquals(113.9452, home.longitude, 0.01)

        // Airborne away from home, returning: the drone marker moves and leaves a track.
        h.fc.lat += 0.0005
        h.fc.armed = true
        h.fc.alt = 20.0
        h.fc.customMode = StandInFlightController.MODE_RTL
        // Three or more points show the track grew over several updates rather than holding only
        // its start.
        h.waitUntil { map(h).polylines.any { it.points.size >= 3 } }
        assertNotEquals(home, marker(h, R.drawable.map_drone_icon)!!.position)

        // Closing the screen stops its location updates.
        val client = field<AMapLocationClient>(h, "mlocationClient")
        h.close()
        // Cleared so tearDown does not close the same harness a second time.
        this.h = null
        assertEquals(false, AMapLocationClient::class.java.getDeclaredField("started").apply { isAccessible = true }.get(client))
    }

    /** The geofence circle takes its radius from the FC's GF_MAX_HOR_DIST and goes on disconnect. */
    @Test
    fun geofenceCircleFromFcParameter() {
        val h = Harness().also { h = it }
        // Set after start, so the circle must follow a parameter change; AMap circle radii are in
        // metres.
        h.fc.params["GF_MAX_HOR_DIST"] = 350f
        h.waitUntil { map(h).circles.any { it.radius == 350.0 } }
        h.fc.stop()
        // The long wait lets the link loss be detected before the circle is expected to go.
        h.waitUntil(25000) { map(h).circles.isEmpty() }
    }

    /** Map type popup, centre on drone, clear track, GPS and altitude popups. */
    @Test
    fun mapTools() {
        // Map type 1: AMap's own satellite layer, no tile server.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalrivio.pro.config", Context.MODE_PRIVATE)
            .edit().putInt("com.jalrivio.pro.config.map.type", 1).commit()
        // The map type is committed to preferences before the activity is created, so it is read
        // at start-up.
        val h = Harness().also { h = it }
        h.waitUntil { marker(h, R.drawable.map_drone_home_icon) != null && h.text(R.id.tv_gps_count1) == "14" }

        assertEquals(AMap.MAP_TYPE_SATELLITE, map(h).mapType)
        click(h, R.id.iv_map_change)
        val typePopup = popup(h, "mMapTypePopup")!!
        assertTrue(typePopup.isShowing)
        // Choosing a type both switches the map and dismisses the popup, as the next assertion
        // checks.
        typePopup.contentView.findViewById<RadioButton>(R.id.rb_street).performClick()
        assertEquals(AMap.MAP_TYPE_NORMAL, map(h).mapType)
        assertTrue(!typePopup.isShowing)
        click(h, R.id.iv_map_change)
        typePopup.contentView.findViewById<RadioButton>(R.id.rb_satellite).performClick()
        assertEquals(AMap.MAP_TYPE_SATELLITE, map(h).mapType)

        // The user pans away; centring brings the drone back into the middle.
        map(h).moveCamera(CameraUpdateFactory.newLatLng(LatLng(30.0, 120.0)))
        click(h, R.id.iv_location)
        // The camera target must equal the drone marker exactly, not merely come near it.
        assertEquals(marker(h, R.drawable.map_drone_icon)!!.position, map(h).cameraPosition.target)

        // A track while flying, then the eraser clears it.
        h.fc.armed = true
        h.fc.alt = 20.0
        h.waitUntil { map(h).polylines.any { it.points.size >= 2 } }
        // a list loaded in flight redraws the map and keeps the track
        h.activity.mapController!!.addWayPointListOnMap(LinkedList())
        assertTrue(map(h).polylines.any { it.points.size >= 2 })
        // No looper idle is needed: the eraser removes the polylines synchronously.
        h.activity.findViewById<View>(R.id.iv_map_eraser).performClick()
        assertTrue(map(h).polylines.isEmpty())

        click(h, R.id.tv_gps_count1)
        val gps = popup(h, "mGpsDetailPopup")!!
        assertTrue(gps.isShowing)
        // The popup repeats the satellite count and tv_divisor value from the main screen and adds
        // the lock type and a vertical value.
        assertEquals("14", gps.contentView.findViewById<TextView>(R.id.tv_satellite_count).text.toString())
        assertEquals("LOCK_3D", gps.contentView.findViewById<TextView>(R.id.tv_lock_type).text.toString())
        assertEquals("0.8", gps.contentView.findViewById<TextView>(R.id.tv_level_divisor).text.toString())
        assertEquals("1.2", gps.contentView.findViewById<TextView>(R.id.tv_vertical_divisor).text.toString())

        click(h, R.id.tv_height)
        val alt = popup(h, "altPopupWindow")!!
        assertTrue(alt.isShowing)
        // Only the relative-altitude label is checked, since the number beside it can change.
        assertTrue(alt.contentView.findViewById<TextView>(R.id.tv_alt).text.contains(h.activity.getString(R.string.main_rel_alt)))
    }

    /** An FC STATUSTEXT pops up and, with the app's own warnings, goes into the log, which clears. */
    @Test
    fun warningsPopUpAndAreLogged() {
        val h = Harness().also { h = it }
        // Re-reads the private warnMessages list on each call; a null list counts as empty.
        val log = { field<List<DroneWarnText>?>(h, "warnMessages").orEmpty().map { it.mWarnMessage!! } }
        // Once the parameters are in, no other remind follows on its own.
        h.waitUntil { log().any { it.contains(h.activity.getString(R.string.load_param_complete)) } }
        // Severity 4 is MAVLink's warning level.
        h.fc.statusText(4, "Baro sensor timeout")
        val remind = { popup(h, "mRemindMsgPopup") }
        h.waitUntil { remind()?.isShowing == true && remind()!!.contentView.findViewById<TextView>(R.id.tv_remind).text.contains("Baro sensor timeout") }
        // The red dot marks that the log holds warnings.
        assertEquals(View.VISIBLE, h.activity.findViewById<View>(R.id.iv_red_remind).visibility)
        // A code is named; a text that only starts with a digit shows as it is.
        h.fc.statusText(4, "112")
        // "112" is looked up as a code and logged as ": " followed by its message string.
        h.waitUntil { log().any { it.contains(": " + h.activity.getString(R.string.PROMOTE_MSG_EKF_IMU_ORIGIN_SET)) } }
        // Starts with a digit but is not a code, so it must be logged unchanged.
        h.fc.statusText(4, "3D fix lost")
        h.waitUntil { log().any { it.contains("3D fix lost") } }

        click(h, R.id.iv_msg_remind)
        val list = popup(h, "mWarnMessageListPopup")!!
        assertTrue(list.isShowing)
        val rv = list.contentView.findViewById<RecyclerView>(R.id.rv_message)
        val logged = log()
        assertTrue(logged.any { it.contains("Baro sensor timeout") })
        assertTrue(logged.any { it.contains(h.activity.getString(R.string.remind)) })
        // The list popup shows every logged line, so its adapter count equals the log size.
        assertEquals(logged.size, rv.adapter!!.itemCount)

        list.contentView.findViewById<View>(R.id.iv_clear).performClick()
        // Clearing empties the adapter and also hides the red dot.
        assertEquals(0, rv.adapter!!.itemCount)
        assertEquals(View.GONE, h.activity.findViewById<View>(R.id.iv_red_remind).visibility)
    }

    /** An FC text containing "fen" is a warning, not an RC frame: it shows and leaves the throttle mode. */
    @Test
    fun textContainingFenIsNotTakenForAnRcFrame() {
        val h = Harness().also { h = it }
        val log = { field<List<DroneWarnText>?>(h, "warnMessages").orEmpty().map { it.mWarnMessage!! } }
        h.waitUntil { log().any { it.contains(h.activity.getString(R.string.load_param_complete)) } }
        // -1 is set first, so any change caused by reading the text as an RC frame would show in
        // the final assertion.
        AppConfig.setRcControlMode(-1)
        h.fc.statusText(4, "Geofence breached, returning")
        val remind = { popup(h, "mRemindMsgPopup") }
        h.waitUntil { remind()?.isShowing == true && remind()!!.contentView.findViewById<TextView>(R.id.tv_remind).text.contains("Geofence breached") }
        assertTrue(log().any { it.contains("Geofence breached") })
        assertEquals(-1, AppConfig.getRcControlMode())
    }

    /** The first back shows the exit hint; a back after the 2-s window only hints again. */
    @Test
    fun backShowsExitHintAndRestartsTheWindow() {
        val h = Harness().also { h = it }
        val hint = h.activity.getString(R.string.click_again_exit_app)
        // Sends only a key-down event, which is enough to trigger the exit hint.
        val back = { h.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(hint, ShadowToast.getTextOfLatestToast())
        assertTrue(!h.activity.isFinishing)
        // Reset so the second assertion sees a new toast, not the first one.
        ShadowToast.reset()
        // 2100 ms is past the 2-second window, so this back starts a new window instead of
        // finishing the activity.
        Thread.sleep(2100)
        back()
        assertEquals(hint, ShadowToast.getTextOfLatestToast())
        assertTrue(!h.activity.isFinishing)
    }
}
