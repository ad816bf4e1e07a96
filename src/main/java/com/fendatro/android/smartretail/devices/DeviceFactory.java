package com.fendatro.android.smartretail.devices;

import android.content.Context;

import com.fendatro.android.smartretail.core.Application;

/**
 * Creates the device the app works with for a reader model.
 */
public class DeviceFactory {
    /**
     * Returns the RFD8500 sled for RFD8500, and Zebra's integrated reader for every other model.
     * The sled is disconnected when its scanner session ends.
     */
    public static Device create(Context context, Device.MODEL model) {
        Device device;
        if (model == Device.MODEL.RFD8500) {
            // The callback disconnects whatever device Application.DEVICE_HANDLER holds when the
            // session ends, which need not be this instance.
            device = new DeviceRFD8500(context, () -> Application.DEVICE_HANDLER.disconnect());
        } else {
            device = new DeviceMC333R(context);
        }

        // The model is recorded as requested. For example, RFD2000 gives a DeviceMC333R whose
        // getModel returns RFD2000.
        device.model = model;
        return device;
    }
}
