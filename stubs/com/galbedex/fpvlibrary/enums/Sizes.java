/*
 * Stand-in for the vendor library's video resolution choice (com.galbedex.fpvlibrary.enums.Sizes),
 * passed to SerialPortControl/UsbSerialControl.setResolution.
 */
package com.galbedex.fpvlibrary.enums;

public enum Sizes {
    Size_320x240,
    Size_640x480,
    Size_1280x720_1500k,
}
