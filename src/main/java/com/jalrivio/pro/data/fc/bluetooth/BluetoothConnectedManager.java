/*
 * Runs a receive loop over an open Bluetooth socket. Each read is split into RC module frames and
 * MAVLink bytes, and each decoded MAVLink message goes to a dispatcher built for the given drone.
 * The constructor registers this thread and its parser with the drone before any bytes arrive, so
 * other code can reach the link through the drone. write sends raw bytes on the same socket from
 * the caller's thread, and an optional listener hears about sends, receives and errors.
 * terminalClose sets a stop flag that ends the loop at its next check, after which cancel closes
 * the streams, the socket and any stored connect thread.
 */
package com.jalrivio.pro.data.fc.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.MAVLink.MAVLinkPacket;
import com.MAVLink.Messages.MAVLinkMessage;
import com.MAVLink.Parser;
import com.jalrivio.pro.config.AppConfig;
import com.jalrivio.pro.config.EventCode;
import com.jalrivio.pro.data.drone.Drone;
import com.jalrivio.pro.data.fc.MAVLinkMessageDispatcher;
import com.jalrivio.pro.utils.T10CrcUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 蓝牙已连接管理
 */
public class BluetoothConnectedManager extends Thread {
    /**
     * Closed and set to null by cancel, so it is only usable until the loop ends.
     */
    private BluetoothSocket mmSocket;
    private OnSendReceiveDataListener onSendReceiveDataListener;
    private static final String TAG = "BluetoothManager";
    private InputStream mmInStream;
    private OutputStream mmOutStream;
    public BluetoothConnectThread connectThread;
    /**
     * Volatile so that a stop requested from another thread is seen by the loop without locking.
     */
    private volatile boolean isStop = false;
    private MAVLinkMessageDispatcher mMAVLinkMessageDispatcher;
    private Parser mMAVLinkPacketParser;
    /**
     * The last packet and message are kept in fields but are only used within one pass of the byte
     * loop.
     */
    private MAVLinkPacket mMAVLinkPacket;
    private MAVLinkMessage mMavLinkMessage;

    /**
     * If fetching the streams fails, the failure is only logged and the stream fields stay null;
     * run then exits on its first pass and write returns false.
     */
    public BluetoothConnectedManager(BluetoothSocket socket, Drone drone) {
        mmSocket = socket;
        mMAVLinkPacketParser = new Parser();
        drone.setMConnectedThread(this);
        drone.setMMAVLinkPacketParser(mMAVLinkPacketParser);
        mMAVLinkMessageDispatcher = new MAVLinkMessageDispatcher(drone);
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "ConnectedThread-->获取InputStream 和 OutputStream异常!");
        }
        mmInStream = tmpIn;
        mmOutStream = tmpOut;
        if (mmInStream != null) {
            Log.d(TAG, "ConnectedThread-->已获取InputStream");
        }
        if (mmOutStream != null) {
            Log.d(TAG, "ConnectedThread-->已获取OutputStream");
        }
    }

    /**
     * Does not stop the loop at once: the flag is read at the top of the next pass. The connect
     * thread is stored so that the cancel call at the end of run closes it too.
     */
    public void terminalClose(BluetoothConnectThread connectThread) {
        isStop = true;
        this.connectThread = connectThread;
    }

    @Override
    public void run() {
        // A read returns at most 2048 bytes, so a larger backlog is handled over several passes.
        byte[] buffer = new byte[2048]; // buffer store for the stream
        int bytes; // bytes returned from read()
        while (true) {
            try {
                if (isStop) {
                    break;
                }
                if (mmInStream != null) {
                    // Polling available() keeps read from blocking, so the stop flag keeps being
                    // checked; with no data the loop goes round again straight away.
                    if (mmInStream.available() != 0) {//获取数据
                        bytes = mmInStream.read(buffer);// 读取数据
                        // Trims the copy to the bytes actually read, so a 40-byte read gives a
                        // 40-byte array and old buffer contents are never parsed.
                        byte[] bytesData = Arrays.copyOf(buffer, bytes);
                        Log.w(TAG, ("ConnectedThread:run-->收到消息,长度" + bytesData.length + "->" + bytes2HexString(bytesData, bytesData.length)));
                        //处理mavlink数据
                        for (int i = 0; i < bytesData.length; i++) {
                            // An RC module frame starts with the header "fengyingdianzi:". The "OK"
                            // check must come before the general header check below, or an
                            // OK frame would be taken as a mode change with 'K' as the mode. Both
                            // need 19 bytes from i within this read.
                            if (i + 18 < bytesData.length && T10CrcUtil.isRcHeader(bytesData, i) && bytesData[i + 17] == 'O' && bytesData[i + 18] == 'K') {
                                Drone.Companion.postMessage(EventCode.MSG_ID_CONTROL_MODE_SETUP_SUCCESS);
                                i += 18; // the frame's bytes are not MAVLink
                                continue;
                            }
                            // Any other frame starting with the header carries the new control mode
                            // in its byte 18.
                            if (i + 18 < bytesData.length && T10CrcUtil.isRcHeader(bytesData, i)) {//机控模式改变
                                AppConfig.INSTANCE.setRcControlMode(bytesData[i + 18]);
                                Drone.Companion.postMessage(EventCode.MSG_ID_CONTROL_MODE);
                                i += 18;
                                continue;
                            }
                            // The parser is fed one unsigned byte at a time and keeps its partial
                            // state between reads. A packet split across two reads therefore still
                            // completes, and a packet is returned only on its final byte.
                            mMAVLinkPacket = mMAVLinkPacketParser.mavlink_parse_char(bytesData[i] & 0xff);
                            Log.e("BluetoothManager", "mMAVLinkPacket:" + (mMAVLinkPacket == null));
                            if (mMAVLinkPacket != null) {
                                mMavLinkMessage = mMAVLinkPacket.unpack();
                                if (mMavLinkMessage != null) {
                                    Log.e("BluetoothManager", "mMavLinkMessage:" + (mMavLinkMessage == null));
                                    mMAVLinkMessageDispatcher.dispatcher(mMavLinkMessage);
                                }
                            }
                        }
                        // The listener gets the whole raw read, including any RC frame bytes that
                        // were skipped above.
                        if (onSendReceiveDataListener != null) {
                            onSendReceiveDataListener.onReceiveDataSuccess(bytesData);
                        }
                    }
                } else {
                    Log.e(TAG, "ConnectedThread:run-->输入流mmInStream == null");
                    break;
                }
            } catch (Exception e) {
                // Exceptions other than IOException, such as failures in unpack or dispatch, only
                // reset the parser, and the loop carries on.
                e.printStackTrace();
                Log.e(TAG, "ConnectedThread:run-->接收消息异常！" + e.getMessage());
                // Discards any half-parsed packet so that the next bytes start a fresh frame.
                mMAVLinkPacketParser.reset();
                if (onSendReceiveDataListener != null) {
                    onSendReceiveDataListener.onReceiveDataError("接收消息异常:" + e.getMessage());
                }
                // A failing stream means the link is gone, so the loop ends and cancel() runs.
                if (e instanceof IOException) break;
            }
        }
        // Runs however the loop ended: stop flag, null input stream or stream failure.
        if (cancel()) {
            Log.d(TAG, "ConnectedThread:run-->接收消息结束,断开连接！");
        }
    }

    /**
     * Returns true only when the bytes were written. A null stream gives false with no listener
     * call, and an IOException calls onSendDataError before returning false.
     */
    public boolean write(byte[] buffer) {
        try {
            if (mmOutStream == null) {
                Log.e(TAG, "mmOutStream == null");
                return false;
            } else {
                mmOutStream.write(buffer);
                Log.d(TAG, "写入成功：" + bytes2HexString(buffer, buffer.length));
                if (onSendReceiveDataListener != null)
                    onSendReceiveDataListener.onSendDataSuccess(buffer);
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "写入失败：" + bytes2HexString(buffer, buffer.length));
            if (onSendReceiveDataListener != null)
                onSendReceiveDataListener.onSendDataError(buffer, "写入失败");
        }
        return false;
    }

    /**
     * Closes input, output, socket, then the connect thread. An IOException on any close skips the
     * steps after it, including the connect thread's cancel, but the three stream and socket
     * references are still nulled.
     */
    public boolean cancel() {
        try {
            if (mmInStream != null)
                mmInStream.close();
            if (mmOutStream != null)
                mmOutStream.close();
            if (mmSocket != null)
                mmSocket.close();
            if (connectThread != null) {
                connectThread.cancel();
            }
            connectThread = null;
            mmInStream = null;
            mmOutStream = null;
            mmSocket = null;
            Log.w(TAG, "ConnectedThread:cancel-->成功断开连接");
            return true;
        } catch (IOException e) {
            mmInStream = null;
            mmOutStream = null;
            mmSocket = null;
            Log.e(TAG, "ConnectedThread:cancel-->断开连接异常！" + e.getMessage());
            return false;
        }
    }

    /**
     * Writes each byte as two uppercase hex digits followed by a space, so {0x0A, -1} gives "0A FF
     * ". len must not exceed b.length.
     */
    public static String bytes2HexString(byte[] b, int len) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF turns a negative byte into 0–255, so -1 gives "ff" rather than a
            // sign-extended value.
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1) {
                s = "0" + s;
            }
            buffer.append(s.toUpperCase());
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * Callbacks run on whichever thread triggered them: the receive callbacks on this loop's
     * thread, and the send callbacks on the thread calling write.
     */
    public interface OnSendReceiveDataListener {

        void onSendDataSuccess(byte[] buffer);

        void onSendDataError(byte[] buffer, String msg);

        void onReceiveDataSuccess(byte[] buffer);

        void onReceiveDataError(String msg);
    }

    /**
     * May stay null; every callback site checks for null first.
     */
    public void setOnSendReceiveDataListener(OnSendReceiveDataListener onSendReceiveDataListener) {
        this.onSendReceiveDataListener = onSendReceiveDataListener;
    }

}
