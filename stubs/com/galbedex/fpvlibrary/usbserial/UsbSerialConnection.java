/*
 * Stand-in for the vendor library's USB-UART video link (com.galbedex.fpvlibrary.usbserial.
 * UsbSerialConnection), which reads 512-byte blocks (FF, size hi, size lo, type, payload) from the
 * video receiver and hands them to its Delegate by type (0xA5 video, 0xA3 data, 0xA7 GPS, 0xA1
 * debug). There is no USB device here, so, as with the serial stand-in, a Java system property
 * named "usb." followed by the device name (UsbDevice.getDeviceName()) points the device at a TCP
 * port on this machine, e.g. -Dusb./dev/bus/usb/001/002=5762: openConnection() then connects to
 * localhost on that port and reads the blocks from there. With no such property it receives
 * nothing.
 */
package com.galbedex.fpvlibrary.usbserial;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class UsbSerialConnection {

    private Delegate delegate;
    private Socket socket;

    public UsbSerialConnection(Context context) {
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void openConnection(UsbDevice device) throws IOException {
        if (device == null) {
            throw new IOException("no usb device");
        }
        String setting = System.getProperty("usb." + device.getDeviceName());
        if (setting == null) return;
        Socket s;
        try {
            s = new Socket("localhost", Integer.parseInt(setting.trim()));
        } catch (NumberFormatException e) {
            throw new IOException("bad port for " + device.getDeviceName() + ": " + setting);
        }
        socket = s;
        DataInputStream in = new DataInputStream(s.getInputStream());
        Thread reader = new Thread(() -> read(in), "UsbSerial " + device.getDeviceName());
        reader.setDaemon(true);
        reader.start();
    }

    public void closeConnection() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads whole 512-byte blocks until the link closes; a block not starting with 0xFF is skipped. */
    private void read(DataInputStream in) {
        byte[] block = new byte[512];
        while (true) {
            try {
                in.readFully(block);
            } catch (IOException e) {
                return;
            }
            if (block[0] != (byte) 0xff) continue;
            int size = Math.min(((block[1] & 0xff) << 8) | (block[2] & 0xff), 508);
            Delegate d = delegate;
            if (d == null) continue;
            byte[] payload = new byte[size];
            System.arraycopy(block, 4, payload, 0, size);
            switch (block[3]) {
                case (byte) 0xa5: d.onH264Received(block, size); break;
                case (byte) 0xa3: d.onDataReceived(payload); break;
                case (byte) 0xa7: d.onGPSReceived(payload); break;
                case (byte) 0xa1: d.onDebugReceived(payload); break;
            }
        }
    }

    public interface Delegate {
        /** A video block; the H.264 payload starts at offset 4 and is paySize bytes long. */
        void onH264Received(byte[] block, int paySize);

        void onDataReceived(byte[] data);

        void onGPSReceived(byte[] data);

        void onDebugReceived(byte[] data);
    }
}
