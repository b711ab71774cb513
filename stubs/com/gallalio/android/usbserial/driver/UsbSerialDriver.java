/*
 * Stand-in for the USB-serial driver library's port (com.gallalio.android.usbserial.driver.
 * UsbSerialDriver). There is no USB-UART bridge here: open() fails without a device, write()
 * accepts every byte, and read() waits out its timeout and returns 0 (nothing received).
 */
package com.gallalio.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

public class UsbSerialDriver {

    private final UsbDevice device;
    private volatile boolean opened;

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
    }

    public void open() throws IOException {
        if (device == null) throw new IOException("no usb device");
        opened = true;
    }

    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        if (!opened) throw new IOException("port not open");
        return src.length;
    }

    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (!opened) throw new IOException("port not open");
        try {
            Thread.sleep(timeoutMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    public void close() throws IOException {
        opened = false;
    }
}
