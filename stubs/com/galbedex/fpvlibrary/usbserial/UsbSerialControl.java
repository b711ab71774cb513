/*
 * Stand-in for the vendor library's camera control over the USB video link
 * (com.galbedex.fpvlibrary.usbserial.UsbSerialControl). There is no camera here: it keeps the last
 * values it was given.
 */
package com.galbedex.fpvlibrary.usbserial;

import com.galbedex.fpvlibrary.enums.Sizes;

public class UsbSerialControl {

    private Sizes resolution;
    private int exposureTime;
    private boolean autoExposure;
    private int lightness, contrast, hue, saturation;

    public UsbSerialControl(UsbSerialConnection connection) {
    }

    public void setResolution(Sizes sizes) {
        this.resolution = sizes;
    }

    public void setExposureTime(int t, boolean autoExposure) {
        this.exposureTime = t;
        this.autoExposure = autoExposure;
    }

    public void setCSC(int lightness, int contrast, int hue, int saturation) {
        this.lightness = lightness;
        this.contrast = contrast;
        this.hue = hue;
        this.saturation = saturation;
    }
}
