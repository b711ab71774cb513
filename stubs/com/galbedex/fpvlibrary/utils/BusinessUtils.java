/*
 * Stand-in for the vendor library's device check (com.galbedex.fpvlibrary.utils.BusinessUtils).
 * The video receiver's USB ids are not known here, so every device that USBMonitor reports
 * (R.xml.device_filter chooses those) counts as the video device; null does not.
 */
package com.galbedex.fpvlibrary.utils;

import android.hardware.usb.UsbDevice;

public class BusinessUtils {

    public static boolean deviceIsUartVideoDevice(UsbDevice device) {
        return device != null;
    }
}
