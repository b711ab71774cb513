/*
 * Opens a serial port at construction and keeps its streams for subclasses, leaving them null and
 * isOpen false if opening fails.
 */
package com.talvora.impl;

import com.talvora.ISerialPort;
import com.talvora.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public abstract class BaseSerialPort implements ISerialPort {
    protected boolean isOpen = false;
    protected SerialPort mSerialPort;
    protected ByteBuffer mByteBuffer;
    protected InputStream mIs;
    protected OutputStream mOs;

    public BaseSerialPort(String serial, int baudRate) {
        // Reused 2048-byte buffer; subclasses read into its backing array, so a single read
        // returns at most 2048 bytes.
        mByteBuffer = ByteBuffer.allocate(2048);
        mSerialPort = new SerialPort(serial, baudRate);
        isOpen = mSerialPort.open();
        if (isOpen) {
            mIs = mSerialPort.getInputStream();
            mOs = mSerialPort.getOutputStream();
        }
    }

    @Override
    public void release() {
        if (mSerialPort != null) {
            mSerialPort.release();
        }
    }
}
