/*
 * A stateless function object whose every call returns a new, empty, mutable list of Bluetooth
 * devices.
 */
package com.jalrivio.pro.ui

import android.bluetooth.BluetoothDevice

import java.util.ArrayList

internal object BluetoothDeviceListFactory : () -> ArrayList<BluetoothDevice> {
    override fun invoke(): ArrayList<BluetoothDevice> {
        return ArrayList()
    }
}
