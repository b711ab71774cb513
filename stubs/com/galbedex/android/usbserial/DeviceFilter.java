/*
 * Stand-in for the vendor library's USB device filter (com.galbedex.android.usbserial.DeviceFilter).
 * getDeviceFilters reads the <usb-device> entries of an xml resource; an entry matches a device
 * when each of its vendor-id, product-id, class, subclass and protocol attributes that is given
 * equals the device's (an entry with none matches every device).
 */
package com.galbedex.android.usbserial;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {

    private final int vendorId;
    private final int productId;
    private final int deviceClass;
    private final int deviceSubclass;
    private final int deviceProtocol;

    private DeviceFilter(int vendorId, int productId, int deviceClass, int deviceSubclass, int deviceProtocol) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.deviceClass = deviceClass;
        this.deviceSubclass = deviceSubclass;
        this.deviceProtocol = deviceProtocol;
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int xmlResId) {
        List<DeviceFilter> filters = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(
                            intAttribute(parser, "vendor-id"),
                            intAttribute(parser, "product-id"),
                            intAttribute(parser, "class"),
                            intAttribute(parser, "subclass"),
                            intAttribute(parser, "protocol")));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return filters;
    }

    /** -1 when the attribute is absent; decimal, or hexadecimal with 0x. */
    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) return -1;
        value = value.trim();
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return Integer.parseInt(value.substring(2), 16);
        }
        return Integer.parseInt(value);
    }

    public boolean matches(UsbDevice device) {
        return (vendorId == -1 || vendorId == device.getVendorId())
                && (productId == -1 || productId == device.getProductId())
                && (deviceClass == -1 || deviceClass == device.getDeviceClass())
                && (deviceSubclass == -1 || deviceSubclass == device.getDeviceSubclass())
                && (deviceProtocol == -1 || deviceProtocol == device.getDeviceProtocol());
    }
}
