// Stand-in for the Zebra RFID API3 SDK class IReaders: the SDK's registry of USB-attached readers.
// The simulated reader is never attached through USB, so there is nothing to detach.
package com.zebra.rfid.api3;

class IReaders {
    private static final IReaders instance = new IReaders();

    static IReaders getInstance() {
        return instance;
    }

    void USBDeviceDetached(String deviceName) {
    }
}
