package com.fendatro.android.smartretail.devices;

import android.content.Context;

import com.zebra.rfid.api3.ENUM_TRANSPORT;

/**
 * Zebra's integrated RFID reader (MC3330R), reached through the handheld's serial service.
 */
public class DeviceMC333R extends DeviceZebraBase {
    public DeviceMC333R(Context context) {
        super(context);
        // Assigned after super returns, so the base constructor still sees the previous value of
        // DEVICE_MODEL.
        DEVICE_MODEL = "MC333R";
    }

    @Override
    protected ENUM_TRANSPORT getTransport() {
        return ENUM_TRANSPORT.SERVICE_SERIAL;
    }
}
