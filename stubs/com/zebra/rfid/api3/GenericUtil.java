// Stand-in for the Zebra RFID API3 SDK class GenericUtil: device checks.
package com.zebra.rfid.api3;

class GenericUtil {
    /**
     * Whether the app runs on the reader family that needs firmware update actions; the simulated
     * integrated reader is not one of them.
     */
    static boolean isCharmanderDevice() {
        return false;
    }
}
