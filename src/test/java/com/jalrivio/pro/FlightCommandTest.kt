package com.jalrivio.pro

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.view.SlideLockView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class FlightCommandTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close()
    }

    /**
     * The Harness is stored before the wait, so tearDown still closes it if the wait times out.
     */
    private fun connect(): Harness {
        val h = Harness().also { h = it }
        h.waitUntil { h.connected() }
        return h
    }

    /**
     * performClick returns false when no click listener ran, so this fails the test on a dead
     * button.
     */
    private fun Harness.click(id: Int) = assertTrue(activity.findViewById<View>(id).performClick())

    private fun Harness.string(id: Int) = activity.getString(id)

    /**
     * Checks that the latest MaterialDialog shows the expected prompt before pressing its positive
     * button, so a wrong prompt is never confirmed.
     */
    private fun Harness.confirm(content: Int) {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(string(content), dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
    }

    /** Like waitUntil, but lets the main looper's clock follow the wall clock (for postDelayed work). */
    private fun Harness.waitWithClock(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            // The deadline is checked before each round, so a condition that never holds fails
            // after about 20 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** No home yet → toast; home recorded → confirm → arm, climb; flying → confirm land → descends. */
    @Test
    fun oneKeyTakeOffAndLand() {
        // Clears the stored home flag, so the first take-off click finds no home and only shows a
        // toast.
        AppConfig.setLocationHome(false)
        val h = Harness().also { h = it }
        h.click(R.id.iv_take_off) // at once: the FC's home position comes >3 s after its GPS fix
        assertEquals(h.string(R.string.home_location_fail), ShadowToast.getTextOfLatestToast())

        // Take-off is offered only once the link is up and the home position has been recorded.
        h.waitUntil { h.connected() && AppConfig.isLocationHome() }
        h.click(R.id.iv_take_off)
        h.confirm(R.string.a_key_take_off_hint)
        h.waitUntil { h.fc.armed && h.fc.alt > 2.3 }
        h.waitUntil { h.text(R.id.tv_drone_status) == h.string(R.string.main_in_flying) }

        // The same button now asks to land, because the screen shows the flying state.
        h.click(R.id.iv_take_off)
        h.confirm(R.string.a_key_lan_hint)
        h.waitUntil { h.fc.alt < 0.1 && !h.fc.armed } // landed: the FC disarms on the ground
        h.waitUntil { h.text(R.id.tv_drone_status) == h.string(R.string.main_in_awaiting) }
    }

    /** tv_mode opens the mode popup; an item's mode reaches the FC and comes back in tv_mode. */
    @Test
    fun flyModeItemSetsTheMode() {
        val h = connect()
        h.click(R.id.tv_mode)
        val popup = shadowOf(h.activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        // Picking an item must also close the popup, which the next line checks.
        assertTrue(popup.contentView.findViewById<View>(R.id.tv_set_height).performClick())
        assertFalse(popup.isShowing)
        // The mode is checked at the controller first; the label only changes once that mode is
        // reported back.
        h.waitUntil { h.fc.customMode == 131072L }
        h.waitUntil { h.text(R.id.tv_mode) == h.string(R.string.set_height_mode) }
    }

    /** iv_go_home → confirm → the FC is in RTL and tv_mode says so. */
    @Test
    fun goHomeSwitchesToReturnMode() {
        val h = connect()
        h.click(R.id.iv_go_home)
        // This prompt is a plain AlertDialog, not a MaterialDialog, so confirm() cannot be used
        // here.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(h.string(R.string.whether_switch_rtl_mode), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        h.waitUntil { h.fc.customMode == 84148224L }
        h.waitUntil { h.text(R.id.tv_mode) == h.string(R.string.go_back_mode) }
    }

    /** tv_lock shows the slider; sliding arms, the ack starts a guided climb to 3 m, then back to 196608. */
    @Test
    fun slideToTakeOff() {
        val h = connect()
        val lock = h.activity.findViewById<View>(R.id.tv_lock)
        // The lock control's parent may still be hidden right after connecting, so the test waits
        // for it before reading the mode.
        h.waitUntil { (lock.parent as View).visibility == View.VISIBLE }
        assertEquals(196608L, h.fc.customMode)
        h.click(R.id.tv_lock)
        val slide = h.activity.findViewById<SlideLockView>(R.id.slideLockView)
        assertEquals(View.VISIBLE, slide.visibility)

        val t = SystemClock.uptimeMillis()
        val y = slide.height / 2f
        // SlideLockView starts a slide only when x ≤ offset + height; with offset 0, x = 5 lies on
        // the thumb.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, y, 0))
        // One MOVE to the full width clamps the offset to width − height, the right end, so the
        // listener fires during this event and the slider is hidden.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, slide.width.toFloat(), y, 0))
        assertEquals(View.INVISIBLE, slide.visibility)

        // These steps follow the arm acknowledgement through delayed posts, so the wait advances
        // the looper clock.
        h.waitWithClock { h.fc.armed && h.fc.customMode == 4L && h.fc.commandsReceived.contains(22) }
        h.waitWithClock { h.fc.customMode == 196608L }
        // The guided climb aims for 3 m, so the controller must be above 2.8 m by the time the
        // mode returns to 196608.
        assertTrue(h.fc.alt > 2.8)
        assertEquals(View.INVISIBLE, (lock.parent as View).visibility)
    }
}
