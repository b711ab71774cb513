/*
 * Stand-in for the vendor library's USB-UART video link (com.galbedex.fpvlibrary.usbserial.
 * UsbSerialConnection), which reads 512-byte blocks (FF, size hi, size lo, type, payload) from the
 * video receiver and hands them to its Delegate by type. There is no USB device here: it keeps the
 * device it was opened on and receives nothing.
 */
package com.galbedex.fpvlibrary.usbserial;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.IOException;

public class UsbSerialConnection {

    private final Context context;
    private Delegate delegate;
    private UsbDevice device;

    public UsbSerialConnection(Context context) {
        this.context = context;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void openConnection(UsbDevice device) throws IOException {
        if (device == null) {
            throw new IOException("no usb device");
        }
        this.device = device;
    }

    public void closeConnection() {
        device = null;
    }

    public interface Delegate {
        /** A video block; the H.264 payload starts at offset 4 and is paySize bytes long. */
        void onH264Received(byte[] block, int paySize);

        void onDataReceived(byte[] data);

        void onGPSReceived(byte[] data);

        void onDebugReceived(byte[] data);
    }
}
