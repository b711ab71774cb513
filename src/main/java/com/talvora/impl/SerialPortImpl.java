/*
 * Reads and writes raw bytes on the port opened by BaseSerialPort; reads that get nothing or fail
 * return null.
 */
package com.talvora.impl;

import java.io.IOException;
import java.util.Arrays;

public class SerialPortImpl extends BaseSerialPort {
    private static final String TAG = "SerialPortImpl";

    /**
     * Hides the inherited isOpen field; it is copied from it after the superclass constructor
     * runs.
     */
    public boolean isOpen = false;

    public SerialPortImpl(String serial, int baudRate) {
        super(serial, baudRate);
        isOpen = super.isOpen;
    }

    @Override
    public byte[] readData() {
        if (mIs == null) {
            return null;
        }

        byte[] buffer = mByteBuffer.array();
        try {
            // The copy trims the shared buffer to the bytes read, so a 5-byte read yields a
            // 5-element array; zero, -1 or an exception gives null.
            int size = mIs.read(buffer);
            if (size > 0) {
                return Arrays.copyOf(buffer, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void sendData(byte[] data) {
        try {
            if (mOs == null) {
                return;
            }
            // Locking on the stream keeps concurrent writes and flushes from interleaving.
            synchronized (mOs) {
                mOs.write(data);
                mOs.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        super.release();
    }
}
