/*
 * Stand-in for the USB-serial driver library's prober (com.gallalio.android.usbserial.driver.
 * UsbSerialProber), used by com.gallalio.android.UartVideo.VideoClient to get a driver for the
 * video receiver.
 */
package com.gallalio.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class UsbSerialProber {

    public static UsbSerialDriver openUsbDevice(UsbManager usbManager, UsbDevice device) {
        return new UsbSerialDriver(device);
    }
}
