package com.jalrivio.pro.data.fc.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * 蓝牙连接线程: opens an RFCOMM socket to the device for the given service UUID. The listener is
 * told on this worker thread: onStartConn first, then onConnSuccess with the connected socket or
 * onConnFailure with the reason.
 */
public class BluetoothConnectThread extends Thread {
    private static final String TAG = "BluetoothConnectThread";
    private final BluetoothAdapter mBluetoothAdapter;
    private final BluetoothDevice mBluetoothDevice;
    private final String mUuid;
    private BluetoothSocket mmSocket;
    private OnBluetoothConnectListener onBluetoothConnectListener;

    public BluetoothConnectThread(BluetoothAdapter bluetoothAdapter, BluetoothDevice bluetoothDevice, String uuid) {
        mBluetoothAdapter = bluetoothAdapter;
        mBluetoothDevice = bluetoothDevice;
        mUuid = uuid;
    }

    @Override
    public void run() {
        if (onBluetoothConnectListener != null) {
            onBluetoothConnectListener.onStartConn();
        }
        // A running discovery slows the connection down, so it is stopped first.
        mBluetoothAdapter.cancelDiscovery();
        try {
            mmSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(mUuid));
            mmSocket.connect();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "run-->连接失败: " + e.getMessage());
            cancel();
            if (onBluetoothConnectListener != null) {
                onBluetoothConnectListener.onConnFailure("连接失败:" + e.getMessage());
            }
            return;
        }
        Log.d(TAG, "run-->连接成功");
        if (onBluetoothConnectListener != null) {
            onBluetoothConnectListener.onConnSuccess(mmSocket);
        }
    }

    /**
     * Closes the socket; an attempt still connecting then fails.
     */
    public void cancel() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cancel-->关闭socket异常: " + e.getMessage());
        }
    }

    public void setOnBluetoothConnectListener(OnBluetoothConnectListener onBluetoothConnectListener) {
        this.onBluetoothConnectListener = onBluetoothConnectListener;
    }

    public interface OnBluetoothConnectListener {

        void onStartConn();

        void onConnSuccess(BluetoothSocket bluetoothSocket);

        void onConnFailure(String errorMsg);
    }
}
