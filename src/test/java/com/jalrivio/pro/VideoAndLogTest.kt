package com.jalrivio.pro

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.MAVLink.common.msg_mission_item_int
import com.amap.api.maps.MapView
import com.galbedex.fpvlibrary.enums.Sizes
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.bean.Verify
import com.jalrivio.pro.ui.adapter.TakeOffTestAdapter
import com.jalrivio.pro.ui.widget.TakeOffDetectionDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import standin.StandInCamera
import standin.StandInFlightController
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class VideoAndLogTest {
    private var h: Harness? = null
    private var camera: StandInCamera? = null

    @After
    fun tearDown() {
        h?.close()
        camera?.stop()
        System.clearProperty("serial./dev/ttyHS0")
        RxJavaPlugins.reset()
        AppConfig.PLAY_VOICE = 0
    }

    private fun prefs() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.jalrivio.pro.config", Context.MODE_PRIVATE)

    private fun field(o: Any, name: String): Any? =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    private fun Harness.video() = activity.findViewById<GLHttpVideoSurface>(R.id.fPVVideoView)

    private fun Harness.framesShown() = activity.findViewById<View>(R.id.tv_no_video_hint).visibility == View.GONE &&
            video().bitmap.width == 640 && video().bitmap.height == 480

    private fun Harness.view(id: Int) = activity.findViewById<View>(id)

    /** The presenter is made 1 s after start; a test that ends sooner waits for it, so no presenter outlives its test. */
    private fun Harness.presenterStarted() = waitUntil { field(activity, "mMainPresenter") != null }

    /** H12 video: frames from the camera on /dev/ttyHS0 reach the view; swap, settings, snapshot of the last frame, swap back. */
    @Test
    fun videoOverH12SerialLink() {
        val cam = StandInCamera(false).also { camera = it }
        cam.listen(0)
        System.setProperty("serial./dev/ttyHS0", cam.port().toString())
        val h = Harness(deviceType = 1).also { h = it }
        h.waitUntil { h.framesShown() }

        h.view(R.id.fl_video).performClick()
        assertEquals(View.VISIBLE, h.view(R.id.video_settings_menu).visibility)
        assertEquals(View.GONE, h.view(R.id.drone_settings_menu).visibility)

        h.view(R.id.iv_video_menu).performClick()
        assertEquals(View.VISIBLE, h.view(R.id.fl_video_param_menu).visibility)
        h.activity.findViewById<RadioButton>(R.id.rb_smooth).performClick()
        h.activity.findViewById<SeekBar>(R.id.sb_brightness).progress = 30
        h.activity.findViewById<SeekBar>(R.id.sb_saturation).progress = 70
        h.view(R.id.cb_auto_exposure_time).performClick()
        val control = field(h.activity, "mSerialPortControl")!!
        assertEquals(Sizes.Size_320x240, field(control, "resolution"))
        assertEquals(30, field(control, "lightness"))
        assertEquals(70, field(control, "saturation"))
        assertEquals(h.activity.findViewById<SeekBar>(R.id.sb_contrast).progress, field(control, "contrast"))
        assertEquals(true, field(control, "autoExposure"))

        // The camera stops, so the last frame it sent stays in the view.
        cam.stop()
        Thread.sleep(500)
        val last = cam.framesSent - 1
        val before = File(AppConfig.IMAGE_CACHE).listFiles()?.toSet() ?: emptySet()
        h.view(R.id.iv_take_photo).performClick()
        h.waitUntil { true }
        val shots = File(AppConfig.IMAGE_CACHE).listFiles()!!.filter { it !in before }
        assertEquals(1, shots.size)
        assertTrue(shots[0].name, shots[0].name.matches(Regex("heq_\\d{14}\\.jpg")))
        val shot = BitmapFactory.decodeFile(shots[0].path)
        // Grey at luma Y is 1.164 * (Y - 16) in each colour.
        for ((x, luma) in listOf(160 to StandInCamera.leftLuma(last), 480 to StandInCamera.rightLuma(last))) {
            val grey = Math.min(255.0, 1.164 * (luma - 16))
            assertEquals(grey, Color.red(shot.getPixel(x, 240)).toDouble(), 4.0)
            assertEquals(grey, Color.blue(shot.getPixel(x, 240)).toDouble(), 4.0)
        }

        // A tap on the (now small) map brings the map back to the front.
        val map = h.activity.findViewById<ViewGroup>(R.id.fl_map).getChildAt(0) as MapView
        val t = android.os.SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(View.GONE, h.view(R.id.video_settings_menu).visibility)
        assertEquals(View.VISIBLE, h.view(R.id.drone_settings_menu).visibility)
    }

    /** USB video: an attached video receiver is opened and its video blocks reach the view. */
    @Test
    fun videoOverUsb() {
        val cam = StandInCamera(true).also { camera = it }
        cam.listen(0)
        val name = "/dev/bus/usb/001/002"
        val device = Shadow.newInstanceOf(UsbDevice::class.java)
        ReflectionHelpers.setField(device, "mName", name)
        System.setProperty("usb.$name", cam.port().toString())
        val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
        shadowOf(usb).addOrUpdateUsbDevice(device, true)
        try {
            val h = Harness(deviceType = 0).also { h = it }
            h.waitUntil { h.framesShown() }
            h.presenterStarted()
        } finally {
            System.clearProperty("usb.$name")
        }
    }

    /** After the parameters load, the 10-s reminder counts down; safety open shows the checklist from telemetry. */
    @Test
    fun preflightReminderAndChecklist() {
        val h = Harness().also { h = it }
        h.waitUntil(30000) { ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.tv_know) != null } }
        val reminder = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.tv_know) != null }
        val time = reminder.findViewById<TextView>(R.id.tv_time)
        h.waitUntil { time.text.matches(Regex("\\([1-9]s\\)")) }
        reminder.findViewById<View>(R.id.tv_know).performClick()
        assertFalse(reminder.isShowing)

        h.waitUntil { ShadowDialog.getShownDialogs().any { it is TakeOffDetectionDialog } }
        val check = ShadowDialog.getShownDialogs().first { it is TakeOffDetectionDialog }
        val rows = (check.findViewById<RecyclerView>(R.id.check_info).adapter as TakeOffTestAdapter).datas
        assertEquals(1, rows[0].state) // compass healthy
        assertEquals(1, rows[1].state) // accelerometer healthy
        assertEquals(h.activity.mDrone.mDroneSensorParameter.droneGpsSensorParameter.satelliteCount, rows[4].num)
        assertTrue(rows[4].num > 0)
        assertEquals(100, rows[5].battery)

        // A row holder used again for another row shows only that row's state.
        val list = check.findViewById<RecyclerView>(R.id.check_info)
        val adapter = TakeOffTestAdapter(arrayListOf(Verify("a", 0, 0, 0), Verify("b", 2, 0, 0), Verify("c", 3, 0, 0),
            Verify("d", 1, 0, 0), Verify("e", 1, 12, 0), Verify("f", 1, 0, 80)), h.activity)
        val notChecked = adapter.onCreateViewHolder(list, 0).tvDidNotCheck!!.text
        val holder = adapter.onCreateViewHolder(list, 0)
        for (other in 1..4) {
            adapter.onBindViewHolder(holder, 5)
            adapter.onBindViewHolder(holder, other)
            assertEquals(View.GONE, holder.bvBattery!!.visibility)
        }
        adapter.onBindViewHolder(holder, 4)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(notChecked, holder.tvDidNotCheck!!.text)
        assertEquals(View.GONE, holder.ivCheckTheResults!!.visibility)

        // Safety closed and opened again once home is recorded: the drone stands at home with a fix, the position row passes.
        h.waitUntil { AppConfig.isLocationHome() }
        h.fc.safetyOff = false
        h.waitUntil { !h.activity.mDrone.mDroneState.isSafeSwitchOn }
        h.fc.safetyOff = true
        h.waitUntil { ShadowDialog.getShownDialogs().count { it is TakeOffDetectionDialog } == 2 }
        val again = ShadowDialog.getShownDialogs().last { it is TakeOffDetectionDialog }
        assertEquals(1, (again.findViewById<RecyclerView>(R.id.check_info).adapter as TakeOffTestAdapter).datas[2].state)
    }

    /** With voice on, the engine starts after 15 s; a mode change and the link loss are spoken. */
    @Test
    fun voiceSpeaksModeChangeAndLinkLoss() {
        prefs().edit().putInt("com.jalrivio.pro.config.play_voice", 1).commit()
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val spoken = { ShadowLog.getLogs().filter { it.msg.startsWith("播放开始") }.map { it.msg.substringAfter("：") } }
        val h = Harness().also { h = it }
        // Rx time runs five times as fast as the clock on the wall (heartbeats still come every second).
        h.waitUntil { clock.advanceTimeBy(250, TimeUnit.MILLISECONDS); h.connected() }
        h.waitUntil { clock.advanceTimeBy(250, TimeUnit.MILLISECONDS); clock.now(TimeUnit.SECONDS) > 17 }

        h.fc.customMode = StandInFlightController.MODE_RTL
        h.waitUntil { clock.advanceTimeBy(250, TimeUnit.MILLISECONDS); spoken().isNotEmpty() }
        assertEquals(h.text(R.id.tv_mode), spoken().last())

        h.fc.stop()
        val lost = h.activity.getString(R.string.dis_connect)
        h.waitUntil { clock.advanceTimeBy(250, TimeUnit.MILLISECONDS); spoken().contains(lost) }
    }

    /** CAMERA_FEEDBACK from the FC (a mission's camera-trigger item) adds a line to the pose file. */
    @Test
    fun cameraFeedbackWritesPoseFile() {
        val h = Harness().also { h = it }
        h.waitUntil { h.connected() }
        val before = File(AppConfig.POSE_CACHE).listFiles()?.associate { it.name to it.length() } ?: emptyMap()
        val fc = h.fc
        fc.mission.add(msg_mission_item_int().apply { command = 203 })
        fc.missionCurrent = 0
        fc.customMode = StandInFlightController.MODE_MISSION
        fc.alt = 5.0
        fc.armed = true
        h.waitUntil { File(AppConfig.POSE_CACHE, AppConfig.POSE_FILE_NAME).let { it.length() > (before[it.name] ?: 0L) } }
        val line = File(AppConfig.POSE_CACHE, AppConfig.POSE_FILE_NAME).readLines().last().split(" ")
        assertEquals(fc.lon, line[2].toDouble(), 1e-6)
        assertEquals(fc.lat, line[3].toDouble(), 1e-6)
    }

    /**
     * Start makes the cache folders (the crash folder among them) and the system log file; a
     * screen started again in the same process logs again. An uncaught exception is not thrown
     * here: the crash reporter started after the crash handler ends the process after a crash,
     * which would end the test run.
     */
    @Test
    fun cacheFoldersAndSystemLogAreWritten() {
        // The video port is not set here, so its open fails and that is logged.
        val failures = { File(AppConfig.SYS_LOG_CACHE).listFiles()!!.filter { it.name.startsWith("ydt_sys_") }
            .sumOf { f -> f.readLines().count { it.contains("ttyHS0") } } }
        val first = Harness().also { h = it }
        for (dir in listOf(AppConfig.FC_LOG_CACHE, AppConfig.SYS_LOG_CACHE, AppConfig.IMAGE_CACHE,
                AppConfig.CRASH_CACHE, AppConfig.DIR_PATH_SHELL, AppConfig.MISSION_CACHE)) {
            assertTrue(dir, File(dir).isDirectory)
        }
        first.waitUntil { failures() > 0 }
        val logged = failures()
        first.presenterStarted()
        first.close()
        h = null

        val second = Harness().also { h = it }
        second.waitUntil { failures() > logged }
        second.presenterStarted()
    }
}
