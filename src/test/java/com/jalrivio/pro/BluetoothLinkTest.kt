package com.jalrivio.pro

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.jalrivio.pro.ui.MainActivity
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
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class BluetoothLinkTest {
    private var h: Harness? = null

    @After
    fun tearDown() {
        h?.close()
    }

    /**
     * A tap on the connect row starts discovery and opens the device list; the found device
     * is listed (also after a second tap while the list is open); choosing it connects over the
     * socket, whose streams lead to the stand-in flight controller, and the screen shows connected.
     * Tapping again offers to disconnect, and the positive button ends the link.
     */
    @Test
    fun bluetoothLinkConnectsAndDisconnects() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val h = Harness(deviceType = 0).also { h = it }
        // The radio: one SPP device whose socket streams are served by the stand-in.
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName("T10")
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        val fcLink = thread(isDaemon = true) {
            try {
                h.fc.serve(shadowOf(socket).outputStreamSink, shadowOf(socket).inputStreamFeeder)
            } catch (e: IOException) {
            }
        }
        // Bluetooth is prepared by the start-up timer.
        h.waitUntil { shadowOf(app).registeredReceivers.any { it.broadcastReceiver is MainActivity.BtBroadcastReceiver } }

        val connect = h.activity.findViewById<View>(R.id.ll_connect)
        connect.performClick()
        assertTrue(adapter.isDiscovering)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        h.waitUntil { popup.contentView.findViewById<RecyclerView>(R.id.rv_bluetooth).adapter!!.itemCount == 1 }
        connect.performClick()
        val list = popup.contentView.findViewById<RecyclerView>(R.id.rv_bluetooth)
        assertEquals(1, list.adapter!!.itemCount)

        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 400)
        list.getChildAt(0).performClick()
        h.waitUntil { h.connected() }

        connect.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        fcLink.join(5000)
        assertFalse(fcLink.isAlive)
    }
}
