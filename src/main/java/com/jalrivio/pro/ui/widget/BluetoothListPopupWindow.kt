/*
 * Shows a popup list of Bluetooth devices that is backed by one list shared with
 * BluetoothListAdapter. Callers fill that list through setBluetoothDevices or addBluetoothDevice,
 * and each of these changes the shared list and then notifies the adapter. The close icon
 * dismisses the popup. The refresh icon only calls the registered OnRefreshListener, so the caller
 * does the scanning.
 */
package com.jalrivio.pro.ui.widget

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.PopupWindow

import com.jalrivio.pro.R
import com.jalrivio.pro.ui.adapter.BluetoothListAdapter
import com.jalrivio.pro.utils.LogUtil

class BluetoothListPopupWindow : PopupWindow {
    private var mContext: Context
    /**
     * This list is handed to the adapter by reference in the constructor, so it is the adapter's
     * data; each change here must be followed by a notify call, as the methods below do.
     */
    private val mBluetoothDevices = ArrayList<BluetoothDevice>()
    private var mBluetoothListAdapter: BluetoothListAdapter? = null
    private var mOnRefreshListener: OnRefreshListener? = null

    constructor(context: Context) : super() {
        mContext = context
        isOutsideTouchable = false
        setContentView(LayoutInflater.from(context)?.inflate(R.layout.popup_bluetooth_list, null))
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // With no listener set, tapping refresh does nothing.
        contentView.findViewById<ImageView>(R.id.iv_refresh).setOnClickListener { mOnRefreshListener?.onRefreshBluetoothList() }
        val rvBluetooth = contentView.findViewById<RecyclerView>(R.id.rv_bluetooth)
        mBluetoothListAdapter = BluetoothListAdapter(mBluetoothDevices, mContext)
        rvBluetooth.layoutManager = LinearLayoutManager(mContext)
        rvBluetooth.adapter = mBluetoothListAdapter
    }

    /**
     * The given items are copied into the shared list rather than kept, so later changes to datas
     * do not reach the popup.
     */
    fun setBluetoothDevices(datas: ArrayList<BluetoothDevice>) {
        mBluetoothDevices.clear()
        mBluetoothDevices.addAll(datas)
        mBluetoothListAdapter?.notifyDataSetChanged()
    }

    fun addBluetoothDevice(bluetoothDevice: BluetoothDevice) {
        LogUtil.d(BluetoothListPopupWindow::class.java.simpleName,
                "name: ${bluetoothDevice.name}, address: ${bluetoothDevice.address}")
        // Devices that are already listed, by BluetoothDevice equality, are skipped, so repeated
        // scan results for one device give one row; the adapter is notified only when a row is
        // added.
        if (!mBluetoothDevices.contains(bluetoothDevice)) {
            mBluetoothDevices.add(bluetoothDevice)
            mBluetoothListAdapter?.notifyDataSetChanged()
        }
    }

    fun setOnBluetoothItemClickListener(listener: BluetoothListAdapter.OnItemClickListener) {
        // The adapter always exists here because the constructor creates it; the listener is kept
        // by the adapter, not by this class.
        mBluetoothListAdapter?.setMOnItemClickListener(listener)
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        mOnRefreshListener = listener
    }

    interface OnRefreshListener {
        fun onRefreshBluetoothList()
    }
}
