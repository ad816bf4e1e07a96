package com.fendatro.android.smartretail.interfaces;

import com.fendatro.android.smartretail.devices.ConnectableDevice;

/**
 * Told how the Bluetooth connection to a reader goes.
 */
public interface BluetoothDeviceFoundHandler {
    /**
     * The device is now connected and ready for use.
     */
    void bluetoothDeviceConnected(ConnectableDevice device);

    /**
     * The attempt to connect to the device did not succeed.
     */
    void bluetoothDeviceConnFailed(ConnectableDevice device);

    void bluetoothDeviceDisConnected(ConnectableDevice device);
}
