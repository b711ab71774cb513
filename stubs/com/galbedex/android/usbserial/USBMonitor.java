/*
 * Stand-in for the vendor library's USB watcher (com.galbedex.android.usbserial.USBMonitor). It
 * reads the platform UsbManager: register() reports the devices already present and then every
 * attach/detach broadcast to the listener; requestPermission() calls onConnect when the app holds
 * the permission for the device and onCancel when it does not.
 */
package com.galbedex.android.usbserial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public final class USBMonitor {

    private final Context context;
    private final UsbManager usbManager;
    private OnDeviceConnectListener listener;
    private final List<DeviceFilter> deviceFilters = new ArrayList<>();
    private BroadcastReceiver receiver;

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
    }

    public void setDeviceFilter(List<DeviceFilter> filters) {
        deviceFilters.clear();
        if (filters != null) deviceFilters.addAll(filters);
    }

    public synchronized void register() {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                OnDeviceConnectListener l = listener;
                if (device == null || l == null || !matches(device)) return;
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                    l.onAttach(device);
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    l.onDettach(device);
                }
            }
        };
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(receiver, filter);
        for (UsbDevice device : getDeviceList()) {
            OnDeviceConnectListener l = listener;
            if (l != null) l.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (receiver == null) return;
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    public void destroy() {
        unregister();
        listener = null;
    }

    /** The attached devices that one of the filters matches (all of them with no filter). */
    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> devices = new ArrayList<>();
        if (usbManager == null) return devices;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (matches(device)) devices.add(device);
        }
        return devices;
    }

    /**
     * With permission held, this stub opens nothing and always passes createNew as true. The
     * vendor monitor opens the device before onConnect, and asks the user through the system
     * dialog when permission is missing, rather than cancelling at once.
     */
    public void requestPermission(UsbDevice device) {
        OnDeviceConnectListener l = listener;
        if (l == null) return;
        if (device != null && usbManager != null && usbManager.hasPermission(device)) {
            l.onConnect(device, new UsbControlBlock(device), true);
        } else {
            l.onCancel();
        }
    }

    private boolean matches(UsbDevice device) {
        if (deviceFilters.isEmpty()) return true;
        for (DeviceFilter filter : deviceFilters) {
            if (filter.matches(device)) return true;
        }
        return false;
    }

    /** The opened device, handed to onConnect/onDisconnect. */
    public static final class UsbControlBlock {
        private final UsbDevice device;

        /**
         * Holds the device only, whereas the vendor UsbControlBlock opens a UsbDeviceConnection
         * for it; nothing in this stub ever calls onDisconnect.
         */
        UsbControlBlock(UsbDevice device) {
            this.device = device;
        }
    }

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel();
    }
}
