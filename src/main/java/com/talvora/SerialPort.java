/*
 * Opens a serial device through native code, first making sure this process can read and write the
 * device file, and exposes file streams over the returned descriptor. Construct it with a path and
 * baud rate, call open(), then use getInputStream and getOutputStream, which stay null until open
 * succeeds. A failed open returns false instead of throwing. release closes both streams and then
 * the native handle.
 */
package com.talvora;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SerialPort {
    private static final String TAG = "SerialPort";
    private static final boolean DEBUG = true;
    private final String mSerialPortPath;
    private final int mBaudRate;
    /**
     * Extra flags passed to the native open; the two-argument constructor sets them to zero.
     */
    private final int mFlag;

    static {
        // Loads the native library behind the native open and close methods, once, when the class
        // is initialized.
        System.loadLibrary("serial_port");
    }

    /**
     * Set by open; null before open runs or when the native open fails.
     */
    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    private FileOutputStream mFileOutputStream;

    public SerialPort(String path, int baudrate, int flags) {
        mSerialPortPath = path;
        mBaudRate = baudrate;
        mFlag = flags;
    }

    public SerialPort(String path, int baudrate) {
        mSerialPortPath = path;
        mBaudRate = baudrate;
        mFlag = 0;
    }

    public boolean open() {
        // A null or empty path fails before the file system is touched.
        if (TextUtils.isEmpty(mSerialPortPath)) {
            return false;
        }

        File device = new File(mSerialPortPath);
        if (!device.exists()) {
            log("erial port path file not exists");
            return false;
        }

        if (!checkPermission(device)) {
            return false;
        }

        // A null descriptor from the native call means the device could not be opened.
        mFd = open(device.getAbsolutePath(), mBaudRate, mFlag);
        log("mFd=" + mFd);
        if (mFd == null) {
            log("serial port open fail");
            return false;
        }

        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
        return true;
    }

    private boolean checkPermission(File device) {
        boolean result = false;
        // Check access permission
        if (!device.canRead() || !device.canWrite()) {
            try {
                // Missing read/write permission, trying to chmod the file
                Process su;
                su = Runtime.getRuntime().exec("/system/bin/su");
                // Single-quote the path so the shell treats it as one literal argument
                String quotedPath = "'" + device.getAbsolutePath().replace("'", "'\\''") + "'";
                // Only this app's group is given access, not every app on the device.
                String cmd = "chgrp " + android.os.Process.myUid() + " " + quotedPath + "\n"
                        + "chmod 660 " + quotedPath + "\n" + "exit\n";
                su.getOutputStream().write(cmd.getBytes());
                // Success needs both a zero exit code from the shell and a fresh check showing the
                // file is now readable and writable.
                if ((su.waitFor() != 0) || !device.canRead() || !device.canWrite()) {
                    log("serial port file not can read or write");
                    result = false;
                } else {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                log("serial port file operate exception");
                result = false;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Native counterpart of open that releases the descriptor; release calls it after the Java
     * streams are closed.
     */
    private native void close();

    public void release() {
        try {
            if (mFileInputStream != null) {
                mFileInputStream.close();
            }
            if (mFileOutputStream != null) {
                mFileOutputStream.close();
            }
            close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static native FileDescriptor open(String path, int baudrate, int flags);

    public FileInputStream getInputStream() {
        return mFileInputStream;
    }

    public FileOutputStream getOutputStream() {
        return mFileOutputStream;
    }

    private void log(String info) {
        if (DEBUG) {
            Log.d(TAG, info);
        }
    }
}
